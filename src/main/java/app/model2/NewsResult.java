package app.model2;

import app.model.News;

import java.util.ArrayList;

/**
 * Last id plus news items. Both stay null until their setters are called.
 */
public class NewsResult {
    private String lastId;
    private ArrayList<News> news;

    public String getLastId() {
        return lastId;
    }

    public ArrayList<News> getNews() {
        return news;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public void setNews(ArrayList<News> news) {
        this.news = news;
    }
}
