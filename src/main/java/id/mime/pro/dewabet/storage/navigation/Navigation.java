package id.mime.pro.dewabet.storage.navigation;

/**
 * One entry of the navigation table: its lower-case name and the URL of its page.
 */
public class Navigation {
    private String name;
    private String url;

    public Navigation(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
