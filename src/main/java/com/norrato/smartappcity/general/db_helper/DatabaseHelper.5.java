package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.emojis.models.Emoji;
import com.norrato.smartappcity.external_links.models.ExternalLink;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;
import com.norrato.smartappcity.gas_stations.models.GasPrice;
import com.norrato.smartappcity.gas_stations.models.GasStation;
import com.norrato.smartappcity.gas_stations.models.GasType;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.models.ApplicationMenuEntryTranslation;
import com.norrato.smartappcity.general.models.ApplicationMenuSection;
import com.norrato.smartappcity.general.models.ApplicationMenuSectionTranslation;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.navigation_menu.models.SectionItem;
import com.norrato.smartappcity.publications.models.Publication;
import java.util.ArrayList;

/**
 * Facade over the DB_Publication, DB_Emoji, DB_GasStations, DB_Menu, DB_Setting and
 * DB_ExternalLinks helpers. Each method hands the matching helper a database handle taken from
 * this SQLiteOpenHelper. Every method follows one pattern: call once, and on any Exception make
 * the identical call again with a newly requested handle. Only the first failure is swallowed, and
 * it is not logged. An exception from the second attempt reaches the caller. Keep new methods on
 * the same pattern so all modules fail the same way.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed only to the DB_Menu methods that take a context (entries, sections, sub menus,
     * controller and tourism lookups). Publications, emojis, gas data, settings and external links
     * never receive it.
     */
    private Context context;

    /**
     * Void wrappers report no outcome. The caller sees a failure only when both attempts throw.
     */
    public void deleteVariousPublication(String id)
    {
        // SQLiteOpenHelper returns its cached database and opens a new one if that one was closed.
        // That is why the retry asks for the handle again instead of reusing the one from the
        // first attempt.
        try {
            DB_Publication.deleteVariousPublication(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Publication.deleteVariousPublication(id, this.getWritableDatabase());
        }
    }

    public boolean existePublication(String id)
    {
        try {
            // The boolean comes from whichever attempt finished. The caller cannot tell whether a
            // retry was needed.
            return DB_Publication.existePublication(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.existePublication(id, this.getReadableDatabase());
        }
    }

    public ArrayList<Publication> getPublications()
    {
        try {
            return DB_Publication.getPublications(this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.getPublications(this.getReadableDatabase());
        }
    }

    public Publication getPublicationById(String id)
    {
        try {
            return DB_Publication.getPublicationById(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.getPublicationById(id, this.getReadableDatabase());
        }
    }
    public ArrayList<Publication> getPublicationsByName(String name)
    {
        try {
            return DB_Publication.getPublicationsByName(name, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Publication.getPublicationsByName(name, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods EMOJIS -------------------------------------------
    // -------------------------------------------------------------------

    public void addEmoji(Emoji element)
    {
        // A retried write runs the whole helper call again from the start. Nothing here undoes
        // work the first attempt finished before throwing.
        try {
            DB_Emoji.addEmoji(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.addEmoji(element, this.getWritableDatabase());
        }
    }

    public void addEmojis(ArrayList<Emoji> elements)
    {
        try {
            // If the first batch call throws after some elements were stored, the retry submits
            // the complete list again. Whether that leaves duplicate rows depends on how DB_Emoji
            // inserts, not on this wrapper.
            DB_Emoji.addEmojis(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.addEmojis(elements, this.getWritableDatabase());
        }
    }

    public void updateEmoji(Emoji element)
    {
        try {
            DB_Emoji.updateEmoji(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.updateEmoji(element, this.getWritableDatabase());
        }
    }

    public void deleteEmoji(String id)
    {
        try {
            DB_Emoji.deleteEmoji(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.deleteEmoji(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousEmoji(String id)
    {
        try {
            DB_Emoji.deleteVariousEmoji(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Emoji.deleteVariousEmoji(id, this.getWritableDatabase());
        }
    }

    public boolean existeEmoji(String id)
    {
        try {
            return DB_Emoji.existeEmoji(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Emoji.existeEmoji(id, this.getReadableDatabase());
        }
    }

    public ArrayList<Emoji> getEmojis()
    {
        try {
            return DB_Emoji.getEmojis(this.getReadableDatabase());
        }catch (Exception e){
            return DB_Emoji.getEmojis(this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods GasStations -------------------------------------------
    // -------------------------------------------------------------------

    public void addGasStation(GasStation element)
    {
        try {
            DB_GasStations.addGasStation(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasStation(element, this.getWritableDatabase());
        }
    }

    public void addGasStations(ArrayList<GasStation> elements)
    {
        try {
            // Same batch retry rule as addEmojis: the full list is passed again on the second
            // attempt.
            DB_GasStations.addGasStations(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasStations(elements, this.getWritableDatabase());
        }
    }

    public void updateGasStation(GasStation element)
    {
        try {
            DB_GasStations.updateGasStation(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.updateGasStation(element, this.getWritableDatabase());
        }
    }

    public void deleteGasStation(String id)
    {
        try {
            DB_GasStations.deleteGasStation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteGasStation(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousGasStation(String id)
    {
        try {
            DB_GasStations.deleteVariousGasStation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteVariousGasStation(id, this.getWritableDatabase());
        }
    }

    public boolean existeGasStation(String id)
    {
        try {
            return DB_GasStations.existeGasStation(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.existeGasStation(id, this.getReadableDatabase());
        }
    }

    public GasStation getGasStationById(String id)
    {
        try {
            return DB_GasStations.getGasStationById(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationById(id, this.getReadableDatabase());
        }
    }

    /**
     * Shorthand for getGasStations(String) with a null where. Callers that need a filter use the
     * overload.
     */
    public GasStation[] getGasStations()
    {
        return getGasStations(null);
    }

    /**
     * where is forwarded unchanged to DB_GasStations on both attempts. This class never checks or
     * builds it.
     */
    public GasStation[] getGasStations(String where)
    {
        try {
            return DB_GasStations.getGasStations(where, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStations(where, this.getReadableDatabase());
        }
    }

    /**
     * Favorites come from DB_GasStations alone; this class keeps no favorite state of its own.
     */
    public GasStation[] getGasStationsFavorites()
    {
        try {
            return DB_GasStations.getGasStationsFavorites(this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationsFavorites(this.getReadableDatabase());
        }
    }

    /**
     * Shorthand for getGasStationsMoney(String, String) with a null where. money is forwarded as
     * given.
     */
    public GasStation[] getGasStationsMoney(String money)
    {
        return getGasStationsMoney(null, money);
    }

    /**
     * Both arguments reach DB_GasStations unchanged on each attempt. The helper decides what a
     * null money means.
     */
    public GasStation[] getGasStationsMoney(String where, String money)
    {
        try {
            return DB_GasStations.getGasStationsMoney(where, money, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationsMoney(where, money, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods GasTypes -------------------------------------------
    // -------------------------------------------------------------------

    public void addGasType(GasType element)
    {
        try {
            DB_GasStations.addGasType(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasType(element, this.getWritableDatabase());
        }
    }

    public void addGasTypes(ArrayList<GasType> elements)
    {
        try {
            // Same batch retry rule as addEmojis: a failed first attempt resubmits the whole list.
            DB_GasStations.addGasTypes(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasTypes(elements, this.getWritableDatabase());
        }
    }

    public void updateGasType(GasType element)
    {
        try {
            DB_GasStations.updateGasType(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.updateGasType(element, this.getWritableDatabase());
        }
    }

    public void deleteGasType(String id)
    {
        try {
            DB_GasStations.deleteGasType(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteGasType(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousGasType(String id)
    {
        try {
            DB_GasStations.deleteVariousGasType(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteVariousGasType(id, this.getWritableDatabase());
        }
    }

    public boolean existeGasType(String id)
    {
        try {
            return DB_GasStations.existeGasType(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.existeGasType(id, this.getReadableDatabase());
        }
    }

    /**
     * gs_id is forwarded unchanged. The returned list comes from DB_GasStations as it is, with no
     * empty-list substitution here.
     */
    public ArrayList<GasType> getGasTypesPriceFromGasStation(String gs_id)
    {
        try {
            return DB_GasStations.getGasTypesPriceFromGasStation(gs_id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasTypesPriceFromGasStation(gs_id, this.getReadableDatabase());
        }
    }

    public ArrayList<GasType> getGasTypes()
    {
        try {
            return DB_GasStations.getGasTypes(this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasTypes(this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods GasPrice -------------------------------------------
    // -------------------------------------------------------------------

    public void addGasPrice(GasPrice element)
    {
        try {
            DB_GasStations.addGasPrice(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasPrice(element, this.getWritableDatabase());
        }
    }

    public void addGasPrices(ArrayList<GasPrice> elements)
    {
        try {
            // Same batch retry rule as addEmojis: a failed first attempt resubmits the whole list.
            DB_GasStations.addGasPrices(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.addGasPrices(elements, this.getWritableDatabase());
        }
    }

    public void updateGasPrice(GasPrice element)
    {
        try {
            DB_GasStations.updateGasPrice(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.updateGasPrice(element, this.getWritableDatabase());
        }
    }

    public void deleteGasPrice(String id)
    {
        try {
            DB_GasStations.deleteGasPrice(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_GasStations.deleteGasPrice(id, this.getWritableDatabase());
        }
    }

    public boolean existeGasPrice(String id)
    {
        try {
            return DB_GasStations.existeGasPrice(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.existeGasPrice(id, this.getReadableDatabase());
        }
    }

    /**
     * Returns whatever String DB_GasStations produces for gas_type_id. No conversion or null check
     * happens here.
     */
    public String getGasStationCheaper(String gas_type_id)
    {
        try {
            return DB_GasStations.getGasStationCheaper(gas_type_id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_GasStations.getGasStationCheaper(gas_type_id, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods MENU -------------------------------------------
    // -------------------------------------------------------------------

    public void addMenuEntry(ApplicationMenuEntry menu)
    {
        try {
            DB_Menu.addMenuEntry(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuEntry(menu, this.getWritableDatabase());
        }
    }

    public void updateMenuEntry(ApplicationMenuEntry menu)
    {
        try {
            DB_Menu.updateMenuEntry(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuEntry(menu, this.getWritableDatabase());
        }
    }

    public void deleteMenuEntry(String id)
    {
        try {
            DB_Menu.deleteMenuEntry(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuEntry(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousMenuEntry(String id)
    {
        try {
            DB_Menu.deleteVariousMenuEntry(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteVariousMenuEntry(id, this.getWritableDatabase());
        }
    }

    public boolean existeMenuEntry(String id)
    {
        try {
            return DB_Menu.existeMenuEntry(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuEntry(id, this.getReadableDatabase());
        }
    }

    /**
     * Needs this.context in addition to the handle. Both attempts pass the same context object.
     */
    public ApplicationMenuEntry getMenuEntryById(String id)
    {
        try {
            return DB_Menu.getMenuEntryById(id, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuEntryById(id, this.context, this.getReadableDatabase());
        }
    }

    public ArrayList<ApplicationMenuEntry> getMenuEntries()
    {
        try {
            return DB_Menu.getMenuEntries(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuEntries(this.context, this.getReadableDatabase());
        }
    }

    /**
     * page and elementsByPage are passed through without a range check. Zero or negative values
     * reach DB_Menu exactly as given.
     */
    public ArrayList<HighLightApplicationMenuEntry> getHighLightFrontMenuEntries(int page, int elementsByPage)
    {
        try {
            return DB_Menu.getHighLightFrontMenuEntries(page, elementsByPage, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getHighLightFrontMenuEntries(page, elementsByPage, this.context, this.getReadableDatabase());
        }
    }

    /**
     * The three flags are forwarded unchanged to DB_Menu on both attempts. Their effect on the
     * result is decided there.
     */
    public ArrayList<ApplicationMenuEntry> getNotUsedHighLightFrontMenuEntries(boolean headerCollapsed, boolean pcMode, String moduleId)
    {
        try {
            return DB_Menu.getNotUsedHighLightFrontMenuEntries(headerCollapsed, pcMode, moduleId, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getNotUsedHighLightFrontMenuEntries(headerCollapsed, pcMode, moduleId, this.context, this.getReadableDatabase());
        }
    }

    public ArrayList<ApplicationMenuEntry> getAllMenuEntries()
    {
        try {
            return DB_Menu.getAllMenuEntries(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getAllMenuEntries(this.context, this.getReadableDatabase());
        }
    }

    public ArrayList<ApplicationMenuEntry> getMenusMiNube()
    {
        try {
            return DB_Menu.getMenusMiNube(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenusMiNube(this.context, this.getReadableDatabase());
        }
    }

    public ArrayList<SectionItem> getMenuSections()
    {
        try {
            return DB_Menu.getMenuSections(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuSections(this.context, this.getReadableDatabase());
        }
    }

    /**
     * idTourism is an int here while the other menu lookups take String ids. Keep that type when
     * calling DB_Menu.
     */
    public String getTextMenuSectionsByIdTourism(int idTourism)
    {
        try {
            return DB_Menu.getTextMenuSectionsByIdTourism(this.context, idTourism, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getTextMenuSectionsByIdTourism(this.context, idTourism, this.getReadableDatabase());
        }
    }

    public ArrayList<ApplicationMenuEntry> getMenuItems()
    {
        try {
            return DB_Menu.getMenuItems(this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuItems(this.context, this.getReadableDatabase());
        }
    }

    /**
     * controllerTypeId and menuId map in opposite directions. This method and
     * getControllerTypeByMenuId each go to their own DB_Menu method.
     */
    public String getMenuIdByControllerTypeId(String controllerTypeId)
    {
        try {
            return DB_Menu.getMenuIdByControllerTypeId(controllerTypeId, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuIdByControllerTypeId(controllerTypeId, this.context, this.getReadableDatabase());
        }
    }

    public String getControllerTypeByMenuId(String menuId)
    {
        try {
            return DB_Menu.getControllerTypeByMenuId(menuId, this.context, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getControllerTypeByMenuId(menuId, this.context, this.getReadableDatabase());
        }
    }

    /**
     * Unlike most menu reads, the name, url and icon lookups take no context.
     */
    public String getMenuName(String id)
    {
        try {
            return DB_Menu.getMenuName(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuName(id, this.getReadableDatabase());
        }
    }

    public String getMenuUrl(String id)
    {
        try {
            return DB_Menu.getMenuUrl(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuUrl(id, this.getReadableDatabase());
        }
    }

    public String getMenuUrlIcon(String id)
    {
        try {
            return DB_Menu.getMenuUrlIcon(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.getMenuUrlIcon(id, this.getReadableDatabase());
        }
    }

    /**
     * Requests the writable handle although it only returns data. getSubMenus does the same.
     */
    public ArrayList<ApplicationMenuEntry> getHighlightMenu()
    {
        try {
            return DB_Menu.getHighlightMenu(this.getWritableDatabase());
        }catch (Exception e){
            return DB_Menu.getHighlightMenu(this.getWritableDatabase());
        }
    }

    public ArrayList<ApplicationMenuEntry> getSubMenus(String controllerId)
    {
        try {
            return DB_Menu.getSubMenus(controllerId, this.context, this.getWritableDatabase());
        }catch (Exception e){
            return DB_Menu.getSubMenus(controllerId, this.context, this.getWritableDatabase());
        }
    }

    public void addMenuEntryTranslation(ApplicationMenuEntryTranslation menu)
    {
        try {
            DB_Menu.addMenuEntryTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuEntryTranslation(menu, this.getWritableDatabase());
        }
    }

    public void updateMenuEntryTranslation(ApplicationMenuEntryTranslation menu)
    {
        try {
            DB_Menu.updateMenuEntryTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuEntryTranslation(menu, this.getWritableDatabase());
        }
    }

    public void deleteMenuEntryTranslation(String id)
    {
        try {
            DB_Menu.deleteMenuEntryTranslation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuEntryTranslation(id, this.getWritableDatabase());
        }
    }

    public boolean existeMenuEntryTranslation(String id)
    {
        try {
            return DB_Menu.existeMenuEntryTranslation(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuEntryTranslation(id, this.getReadableDatabase());
        }
    }

    public void addMenuSection(ApplicationMenuSection menu)
    {
        try {
            DB_Menu.addMenuSection(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuSection(menu, this.getWritableDatabase());
        }
    }

    public void updateMenuSection(ApplicationMenuSection menu)
    {
        try {
            DB_Menu.updateMenuSection(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuSection(menu, this.getWritableDatabase());
        }
    }

    public void deleteMenuSection(String id)
    {
        try {
            DB_Menu.deleteMenuSection(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuSection(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousMenuSection(String id)
    {
        try {
            DB_Menu.deleteVariousMenuSection(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteVariousMenuSection(id, this.getWritableDatabase());
        }
    }

    public boolean existeMenuSection(String id)
    {
        try {
            return DB_Menu.existeMenuSection(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuSection(id, this.getReadableDatabase());
        }
    }

    public void addMenuSectionTranslation(ApplicationMenuSectionTranslation menu)
    {
        try {
            DB_Menu.addMenuSectionTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.addMenuSectionTranslation(menu, this.getWritableDatabase());
        }
    }

    public void updateMenuSectionTranslation(ApplicationMenuSectionTranslation menu)
    {
        try {
            DB_Menu.updateMenuSectionTranslation(menu, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.updateMenuSectionTranslation(menu, this.getWritableDatabase());
        }
    }

    public void deleteMenuSectionTranslation(String id)
    {
        try {
            DB_Menu.deleteMenuSectionTranslation(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Menu.deleteMenuSectionTranslation(id, this.getWritableDatabase());
        }
    }

    public boolean existeMenuSectionTranslation(String id)
    {
        try {
            return DB_Menu.existeMenuSectionTranslation(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Menu.existeMenuSectionTranslation(id, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods SETTINGS -------------------------------------------
    // -------------------------------------------------------------------

    public void addSetting(Setting element)
    {
        try {
            DB_Setting.addSetting(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.addSetting(element, this.getWritableDatabase());
        }
    }

    public void addSettings(ArrayList<Setting> elements)
    {
        try {
            // Same batch retry rule as addEmojis: a failed first attempt resubmits the whole list.
            DB_Setting.addSettings(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.addSettings(elements, this.getWritableDatabase());
        }
    }

    public void updateSetting(Setting element)
    {
        try {
            DB_Setting.updateSetting(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.updateSetting(element, this.getWritableDatabase());
        }
    }

    public void deleteSetting(String id)
    {
        try {
            DB_Setting.deleteSetting(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.deleteSetting(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousSetting(String id)
    {
        try {
            DB_Setting.deleteVariousSetting(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_Setting.deleteVariousSetting(id, this.getWritableDatabase());
        }
    }

    public boolean existeSetting(String id)
    {
        try {
            return DB_Setting.existeSetting(id, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.existeSetting(id, this.getReadableDatabase());
        }
    }

    public ArrayList<Setting> getSettings()
    {
        try {
            return DB_Setting.getSettings(this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.getSettings(this.getReadableDatabase());
        }
    }

    /**
     * key is forwarded unchanged. A null result, if DB_Setting returns one, reaches the caller as
     * is.
     */
    public String getUrlSettings(String key)
    {
        try {
            return DB_Setting.getUrlSettings(key, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.getUrlSettings(key, this.getReadableDatabase());
        }
    }

    /**
     * Returns the Setting object DB_Setting builds for keyName, or whatever it returns when no row
     * matches.
     */
    public Setting getSettingByKeyName(String keyName)
    {
        try {
            return DB_Setting.getSettingByKeyName(keyName, this.getReadableDatabase());
        }catch (Exception e){
            return DB_Setting.getSettingByKeyName(keyName, this.getReadableDatabase());
        }
    }

    // -------------------------------------------------------------------
    // ------------ methods EXTERNAL LINKS -------------------------------------------
    // -------------------------------------------------------------------

    public void addExternalLink(ExternalLink element)
    {
        try {
            DB_ExternalLinks.addExternalLink(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.addExternalLink(element, this.getWritableDatabase());
        }
    }

    public void addExternalLinks(ArrayList<ExternalLink> elements)
    {
        try {
            // Same batch retry rule as addEmojis: a failed first attempt resubmits the whole list.
            DB_ExternalLinks.addExternalLinks(elements, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.addExternalLinks(elements, this.getWritableDatabase());
        }
    }

    /**
     * Plural name, but it takes a single ExternalLink and forwards it to
     * DB_ExternalLinks.updateExternalLinks.
     */
    public void updateExternalLinks(ExternalLink element)
    {
        try {
            DB_ExternalLinks.updateExternalLinks(element, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.updateExternalLinks(element, this.getWritableDatabase());
        }
    }

    public void deleteExternalLink(String id)
    {
        try {
            DB_ExternalLinks.deleteExternalLink(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.deleteExternalLink(id, this.getWritableDatabase());
        }
    }

    public void deleteVariousExternalLink(String id)
    {
        try {
            DB_ExternalLinks.deleteVariousExternalLink(id, this.getWritableDatabase());
        }catch (Exception e){
            DB_ExternalLinks.deleteVariousExternalLink(id, this.getWritableDatabase());
        }
    }
}
