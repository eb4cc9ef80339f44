package app.model2;

import app.model.LogEntry;

import java.util.ArrayList;

/**
 * Title plus LogEntry items. Both stay null until their setters are called.
 */
public class RecipeResult {
    private String title;
    private ArrayList<LogEntry> items;

    public String getTitle() {
        return title;
    }

    public ArrayList<LogEntry> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<LogEntry> items) {
        this.items = items;
    }

    public void setLastId(String lastId) { setTitle(lastId); }

    public String getCountId() { return getTitle(); }

    public void setRecipes(ArrayList<LogEntry> recipes) { setItems(recipes); }

    public ArrayList<LogEntry> getRecipes() { return getItems(); }
}
