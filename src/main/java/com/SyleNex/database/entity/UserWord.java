/*
 * Plain data holder for one saved word: every column is a public field, each paired with a final
 * getter and setter that read or write it unchanged, so callers may use the fields or the
 * accessors interchangeably and subclasses cannot override the accessors.
 */
package com.SyleNex.database.entity;

/**
 * One word the user saved, as a row of the UserWord table that DatabaseHandler creates. word is
 * the native-language side and translatedWord the learnt-language side.
 */
public class UserWord
{
    public String word;
    public String translatedWord;
    public String romanizedWord;
    /**
     * Independent of the category text below: setting either one leaves the other as it was, so a
     * caller changing one must update both itself.
     */
    public int categoryId;
    public String fromLanguage;
    public String toLanguage;
    /**
     * Kept as an int rather than a boolean, like isDelete; the setters accept any int without a
     * check.
     */
    public int isFaviorate;
    /**
     * No bounds are applied here; any int the caller sets is kept as is.
     */
    public int wordScore;
    public int isDelete;
    public String category;

    public final String getWord()
    {
        return word;
    }

    public final void setWord(String word)
    {
        this.word = word;
    }

    public final String getTranslatedWord()
    {
        return translatedWord;
    }

    public final void setTranslatedWord(String translatedWord)
    {
        this.translatedWord = translatedWord;
    }

    public final String getRomanizedWord()
    {
        return romanizedWord;
    }

    public final void setRomanizedWord(String romanizedWord)
    {
        this.romanizedWord = romanizedWord;
    }

    public final int getCategoryId()
    {
        return categoryId;
    }

    public final void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }

    public final String getFromLanguage()
    {
        return fromLanguage;
    }

    public final void setFromLanguage(String fromLanguage)
    {
        this.fromLanguage = fromLanguage;
    }

    public final String getToLanguage()
    {
        return toLanguage;
    }

    public final void setToLanguage(String toLanguage)
    {
        this.toLanguage = toLanguage;
    }

    public final int getIsFaviorate()
    {
        return isFaviorate;
    }

    public final void setIsFaviorate(int isFaviorate)
    {
        this.isFaviorate = isFaviorate;
    }

    public final int getWordScore()
    {
        return wordScore;
    }

    public final void setWordScore(int wordScore)
    {
        this.wordScore = wordScore;
    }

    public final int getIsDelete()
    {
        return isDelete;
    }

    public final void setIsDelete(int isDelete)
    {
        this.isDelete = isDelete;
    }

    public final String getCategory()
    {
        return category;
    }

    public final void setCategory(String category)
    {
        this.category = category;
    }
}
