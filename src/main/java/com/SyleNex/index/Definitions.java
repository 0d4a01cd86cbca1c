/*
 * Integer type codes for entries, 0 to 4 with TYPE_COUNT as their number, and the string keys
 * under which level, phase, shortcut, task and coin values are stored and read.
 */
package com.SyleNex.index;

public interface Definitions {

    int TYPE_LESSON    =   0;
    int TYPE_TEXT      =   1;
    int TYPE_SHORTCUT  =   2;
    int TYPE_SNIPPET   =   3;
    int TYPE_PHASE     =   4;
    /**
     * Equals the number of type codes above, so the codes run from 0 to TYPE_COUNT - 1.
     */
    int TYPE_COUNT     =   5;

    String KEY_LEVEL_TEXT   =   "level_text";
    String KEY_LEVEL_TYPE   =   "level_type";
    String KEY_LEVEL_LESSON =   "level_lesson";
    String KEY_LEVEL_LOCKED =   "level_locked";
    String KEY_LEVEL_SNIPPET=   "level_snippet";

    String KEY_PHASE_STATE  =   "phase_state";
    String KEY_PHASE_START_INDEX  =   "phase_start_index";
    String KEY_PHASE_CURRENT_DAY  =   "phase_current_level";
    String KEY_SHORTCUT_INDEX   =   "shortcu.t_index";
    String KEY_SHOURTCUT_TAKEN  =   "shortcut_taken";

    /**
     * Keys for whether a level is the current day and for its tasks.
     */
    String KEY_LEVEL_CURRENT_DAY=   "isCurrentDay";
    String KEY_LEVEL_TASKS      =   "levelTasks";

    /**
     * Coin totals come as earned and total pairs, both overall and for each of three tasks.
     */
    String KEY_COINS_EARNED = "coinsEarned";
    String KEY_COINS_TOTAL = "coinsTotal";

    String KEY_TASK1_COINS_EARNED = "task1CoinsEarned";
    String KEY_TASK1_COINS_TOTAL = "task1CoinsTotal";
    String KEY_TASK2_COINS_EARNED = "task2CoinsEarned";
    String KEY_TASK2_COINS_TOTAL = "task2CoinsTotal";
    String KEY_TASK3_COINS_EARNED = "task3CoinsEarned";
    String KEY_TASK3_COINS_TOTAL = "task3CoinsTotal";

}
