package net.weltano.dictionary.free;

/**
 * Holds one dictionary row. Fields are set only in the constructor and are read through getters.
 */
public class WordEntry {

    String romanization;
    Integer wordId;
    String word;
    String translation;
    Integer sectionId;


    // PUBLIC CONSTRUCTOR
    public WordEntry(String w, String t, String r, Integer id, Integer sectionId) {

        // The parameters come in the order word, translation, romanization. Since all three are
        // Strings, passing them in another order still compiles.
        this.romanization = r;
        this.wordId = id;
        this.word = w;
        this.translation = t;
        this.sectionId = sectionId;

    }


    // PUBLIC METHODS
    public Integer getSectionId() {
        return this.sectionId;
    }

    public Integer getWordId() {
        return this.wordId;
    }

    public String getTranslation() {
        return this.translation;
    }

    public String getWord() {
        return this.word;
    }

    public String getRomanization() {
        return this.romanization;
    }

}
