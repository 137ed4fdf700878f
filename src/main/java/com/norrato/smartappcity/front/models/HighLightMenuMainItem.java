/*
 * Describes one block of the front screen, holding either content items or application menu
 * entries, plus display settings such as title, colors, button text and order. isMenuItem decides
 * the kind purely by whether menuEntries is non-null, so the constructor or setter that filled
 * that list fixes how the block is treated. Title and button text are stored as given and
 * upper-cased on each read. The has* flags and pageLoaded start at false and 0 and change only
 * through setters.
 */
package com.norrato.smartappcity.front.models;

import com.norrato.smartappcity.general.models.ApplicationMenuEntry;

import java.util.ArrayList;

public class HighLightMenuMainItem {

    /**
     * Lists passed to the constructors and setters are stored by reference, not copied, so later
     * changes by the caller show up here.
     */
    private ArrayList<HighLightMenuItem> items;
    private ArrayList<ApplicationMenuEntry> menuEntries;
    private String controllerType;
    private String id;
    private String title;
    private boolean seeAll;
    private String menuId;
    private String menuName;
    private String title_color;
    private String background_color;
    private String button_color;
    private boolean hasCommEvents;
    private boolean hasDeals;
    private boolean hasEvents;
    private boolean hasNews;
    private boolean hasPlaces;
    private boolean hasWalks;
    private String button_text;
    /**
     * Set to -1 by the constructor taking lists and titles and to the given value by the styled
     * constructor; otherwise it stays 0.
     */
    private int order;
    private int pageLoaded;

    public HighLightMenuMainItem(ArrayList<HighLightMenuItem> items, ArrayList<ApplicationMenuEntry> menuEntries) {
        this.items = items;
        this.menuEntries = menuEntries;
    }

    /**
     * Copies each entry into a new ArrayList<ApplicationMenuEntry>, because a list of the subclass
     * cannot be assigned to the parent-typed field. items stays null and the block counts as a
     * menu block unless setMenuEntries(null) is called later. A null argument throws
     * NullPointerException.
     */
    public HighLightMenuMainItem(ArrayList<HighLightApplicationMenuEntry> items) {
        this.items = null;
        this.menuEntries = new ArrayList<>();

        for (ApplicationMenuEntry entry: items) {
            menuEntries.add(entry);
        }
    }

    /**
     * Styling fields are cleared and order becomes -1; passing null menuEntries makes this a
     * content block.
     */
    public HighLightMenuMainItem(ArrayList<HighLightMenuItem> items, ArrayList<ApplicationMenuEntry> menuEntries, String id, String controllerType, String title, boolean seeAll, String menuId, String menuName) {
        this.id = id;
        this.items = items;
        this.menuEntries = menuEntries;
        this.controllerType = controllerType;
        this.title = title;
        this.seeAll = seeAll;
        this.menuId = menuId;
        this.menuName = menuName;
        this.title_color = null;
        this.background_color = null;
        this.button_color = null;
        this.button_text = null;
        this.order = -1;
    }

    /**
     * Sets no lists, so isMenuItem returns false and getItems returns null until setItems or
     * setMenuEntries is called.
     */
    public HighLightMenuMainItem(String id, String controllerType, String title, String menuId, String menuName, boolean seeAll, String title_color, String background, String button_color, String button_text, int order) {
        this.id = id;
        this.controllerType = controllerType;
        this.title = title;
        this.seeAll = seeAll;
        this.menuId = menuId;
        this.menuName = menuName;
        this.title_color = title_color;
        this.background_color = background;
        this.button_color = button_color;
        this.button_text = button_text;
        this.order = order;
    }

    /**
     * An empty but non-null list still counts as a menu block.
     */
    public boolean isMenuItem () {
        return menuEntries != null;
    }

    public ArrayList<HighLightMenuItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<HighLightMenuItem> items) {
        this.items = items;
    }

    public ArrayList<ApplicationMenuEntry> getMenuEntries() {
        return menuEntries;
    }

    public void setMenuEntries(ArrayList<ApplicationMenuEntry> menuEntries) {
        this.menuEntries = menuEntries;
    }

    public String getControllerType() {
        return controllerType;
    }

    public void setControllerType(String controllerType) {
        this.controllerType = controllerType;
    }

    public boolean isSeeAll() {
        return seeAll;
    }

    public void setSeeAll(boolean seeAll) {
        this.seeAll = seeAll;
    }

    /**
     * Upper-cases with the default locale on every call; the stored title keeps its case and null
     * stays null.
     */
    public String getTitle() {
        return title!=null?title.toUpperCase():null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHasDeals() {
        return hasDeals;
    }

    public void setHasDeals(boolean hasDeals) {
        this.hasDeals = hasDeals;
    }

    public boolean isHasEvents() {
        return hasEvents;
    }

    public void setHasEvents(boolean hasEvents) {
        this.hasEvents = hasEvents;
    }

    public boolean isHasNews() {
        return hasNews;
    }

    public void setHasNews(boolean hasNews) {
        this.hasNews = hasNews;
    }

    public boolean isHasPlaces() {
        return hasPlaces;
    }

    public void setHasPlaces(boolean hasPlaces) {
        this.hasPlaces = hasPlaces;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getButton_color() {
        return button_color;
    }

    public void setButton_color(String button_color) {
        this.button_color = button_color;
    }

    /**
     * Same rule as getTitle: upper-cased on read, with null passed through.
     */
    public String getButton_text() {
        return button_text!=null?button_text.toUpperCase():null;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle_color() {
        return title_color;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public int getPageLoaded() {
        return pageLoaded;
    }

    public void setPageLoaded(int pageLoaded) {
        this.pageLoaded = pageLoaded;
    }

    public boolean isHasCommEvents() {
        return hasCommEvents;
    }

    public void setHasCommEvents(boolean hasCommEvents) {
        this.hasCommEvents = hasCommEvents;
    }

    public boolean isHasWalks() {
        return hasWalks;
    }

    public void setHasWalks(boolean hasWalks) {
        this.hasWalks = hasWalks;
    }
}
