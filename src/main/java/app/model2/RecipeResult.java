package app.model2;

import app.model.LogEntry;

import java.util.ArrayList;

/**
 * Last id plus recipe previews. Both stay null until their setters are called.
 */
public class RecipeResult {
    private String lastId;
    private ArrayList<LogEntry> recipes;

    public String getLastId() {
        return lastId;
    }

    public ArrayList<LogEntry> getRecipes() {
        return recipes;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public void setRecipes(ArrayList<LogEntry> recipes) {
        this.recipes = recipes;
    }
}
