package com.SyleNex.practice.livequiz;

/**
 * The state of a running live quiz, held by LiveQuizGame.quizState. The game reads none of it yet,
 * so it has no members.
 */
public class QuizState {
}
