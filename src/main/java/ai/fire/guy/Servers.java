/*
 * Holds one server entry: six values fixed at construction, plus a favorite flag that is the only
 * field that can change afterwards.
 */
package ai.fire.guy;

/**
 * One VPN server of the list that the account server sends ("servers" in CacheManager).
 */
public class Servers {

    private final int id;
    private final String ip;
    private final String location;
    private final String icon;
    private final String country;
    private final String hostIP;
    /**
     * Not set by the constructor, so every new entry starts as not favorite.
     */
    private boolean favorite;

    public Servers(int id, String ip, String location, String icon, String country, String hostIP) {
        this.id = id;
        this.ip = ip;
        this.location = location;
        this.icon = icon;
        this.country = country;
        this.hostIP = hostIP;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    public String getIcon() {
        return icon;
    }

    public String getCountry() {
        return country;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
