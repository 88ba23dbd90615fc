package net.weltano.dictionary.free;

/**
 * Holds one dictionary row. Fields are set only in the constructor and are read through getters.
 */
public class WordEntry {

    String description;
    Integer direction;
    String word;
    String caseWord;
    Integer dictId;


    // PUBLIC CONSTRUCTOR
    public WordEntry(String word, String caseWord, String description, Integer direction, Integer dictId) {

        // The parameters come in the order word, caseword, description. Since all three are
        // Strings, passing them in another order still compiles.
        this.description = description;
        this.direction = direction;
        this.word = word;
        this.caseWord = caseWord;
        this.dictId = dictId;

    }


    // PUBLIC METHODS
    public Integer getDictId() {
        return this.dictId;
    }

    public Integer getDirection() {
        return this.direction;
    }

    public String getCaseWord() {
        return this.caseWord;
    }

    public String getWord() {
        return this.word;
    }

    public String getDescription() {
        return this.description;
    }

}
