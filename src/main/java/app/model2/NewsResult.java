package app.model2;

import app.model.News;

import java.util.ArrayList;

/**
 * Title plus news items. Both stay null until their setters are called.
 */
public class NewsResult {
    private String title;
    private ArrayList<News> items;

    public String getTitle() {
        return title;
    }

    public ArrayList<News> getItems() {
        return items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<News> items) {
        this.items = items;
    }

    public void setLastId(String lastId) { setTitle(lastId); }

    public String getNewsCount() { return getTitle(); }

    public void setNews(ArrayList<News> news) { setItems(news); }

    public ArrayList<News> getNews() { return getItems(); }
}
