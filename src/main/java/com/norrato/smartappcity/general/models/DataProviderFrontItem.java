/*
 * Turns a list of ApplicationMenuEntry objects into ConcreteData items, each with a
 * GridFrontAdapter view type. It keeps them in a LinkedList that callers read, reorder and edit
 * through the FrontItemProvider methods. Removing an item records it and its position in
 * mLastRemovedData and mLastRemovedPosition. undoLastRemoval consumes that record and clears it,
 * so only the latest removal can be undone, and only once. moveItem clears only the recorded
 * position, so an undo after a move appends the item at the end.
 */
package com.norrato.smartappcity.general.models;

import com.norrato.smartappcity.front.adapter.GridFrontAdapter;
import com.norrato.smartappcity.front.models.HighLightApplicationMenuEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataProviderFrontItem extends FrontItemProvider {
    private List<ConcreteData> mData;

    // for undo
    private ConcreteData mLastRemovedData;
    /**
     * -1 means no valid position is recorded.
     */
    private int mLastRemovedPosition = -1;

    /**
     * Entries that are HighLightApplicationMenuEntry instances keep their object id, bus line,
     * widget flag, page, personal order and deleted value. All others become plain grid menu items
     * with page -1. List order follows the input, and a null input list throws
     * NullPointerException.
     */
    public DataProviderFrontItem(ArrayList<ApplicationMenuEntry> applicationMenuEntries) {
        mData = new LinkedList<>();
        int size = applicationMenuEntries.size();

        for (int i = 0; i < size; i++) {
            ApplicationMenuEntry applicationMenuEntry = applicationMenuEntries.get(i);
            if (applicationMenuEntry instanceof HighLightApplicationMenuEntry) {
                HighLightApplicationMenuEntry highLightApplicationMenuEntry = (HighLightApplicationMenuEntry) applicationMenuEntry;

                // Highlighted entries that are not widgets stay grid menu items. For widgets,
                // controller_type "6" gives the bus widget, "8" weather, "7" pharmacy, and any
                // other value the empty widget. A widget whose controller_type is null throws
                // NullPointerException at compareTo.
                int viewType = GridFrontAdapter.TYPE_GRID_MENU;
                if (highLightApplicationMenuEntry.is_widget()) {
                    if (applicationMenuEntry.controller_type.compareTo("6") == 0) {
                        viewType = GridFrontAdapter.TYPE_WIDGET_BUS;
                    } else if (applicationMenuEntry.controller_type.compareTo("8") == 0) {
                        //categoria
                        viewType = GridFrontAdapter.TYPE_WIDGET_WEATHER;
                    } else if (applicationMenuEntry.controller_type.compareTo("7") == 0) {
                        viewType = GridFrontAdapter.TYPE_WIDGET_PHARMACY;
                    } else
                        viewType = GridFrontAdapter.TYPE_WIDGET_EMPTY;


                }
                mData.add(new ConcreteData(highLightApplicationMenuEntry, viewType));


            } else
                mData.add(new ConcreteData(applicationMenuEntry.id, applicationMenuEntry.name, applicationMenuEntry.controller_type, applicationMenuEntry.url_home_icon, applicationMenuEntry.url_menu_icon, GridFrontAdapter.TYPE_GRID_MENU));

        }
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public FrontItem getItem(int index) {
        // Rejects out-of-range indexes itself; for example, index 5 on three items throws with the
        // message "index = 5".
        if (index < 0 || index >= getCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return mData.get(index);
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public int undoLastRemoval() {
        if (mLastRemovedData != null) {
            int insertedPosition;
            // Example: with [A, B, C], removeItem(1) leaves [A, C] with position 1 recorded, and
            // undo puts B back at 1 and returns 1. If the list has since shrunk so the position is
            // no longer below its size, or a move reset it to -1, the item is appended instead.
            if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size()) {
                insertedPosition = mLastRemovedPosition;
            } else {
                insertedPosition = mData.size();
            }

            mData.add(insertedPosition, mLastRemovedData);

            mLastRemovedData = null;
            mLastRemovedPosition = -1;

            return insertedPosition;
        } else {
            // Returns -1 when nothing is recorded, including on a second undo in a row.
            return -1;
        }
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // toPosition counts in the list after removal: [A, B, C] with move(0, 2) removes A to give
        // [B, C], then inserts at 2 to give [B, C, A]. Out-of-range positions throw from the list
        // and are not caught.
        final ConcreteData item = mData.remove(fromPosition);

        mData.add(toPosition, item);
        // After a move the recorded position may no longer point between the same neighbours, so
        // it is dropped while the removed item stays undoable.
        mLastRemovedPosition = -1;
    }


    @Override
    public void removeItem(int position) {

        try {
            // A position at or beyond the size is ignored with no change. A negative position
            // passes this check; the resulting IndexOutOfBoundsException is caught and printed,
            // leaving the list and the undo record untouched. A successful removal overwrites any
            // earlier undo record.
            if (mData != null && mData.size() > position) {
                //noinspection UnnecessaryLocalVariable
                final ConcreteData removedItem = mData.remove(position);

                mLastRemovedData = removedItem;
                mLastRemovedPosition = position;
            }
        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }

    /**
     * One grid cell's data: display fields read through the FrontItem getters, plus widget
     * placement values. The two constructors for plain entries default page and orderPage to -1,
     * deleted to 0, and object id and bus line to null. No constructor sets syncWidgetHelper, so
     * it stays null until setSyncWidgetHelper is called.
     */
    public static class ConcreteData extends FrontItem {
        private String mIdObject;
        private String mId;
        private String mName;
        private String mControllerType;
        private String mUrlHomeIcon;
        private String mUrlMenuIcon;

        private int page;
        private int orderPage;
        private int deleted;
        private String mBusLine;
        private int mViewType;
        private boolean isWidget;
        private GridFrontAdapter.SyncWidgetHelper syncWidgetHelper;


        ConcreteData(String id, String name, String controllerType, String urlHomeIcon, String urlMenuIcon, int viewType) {

            this.mId = id;
            this.mName = name;
            this.mControllerType = controllerType;
            this.mUrlHomeIcon = urlHomeIcon;
            this.mUrlMenuIcon = urlMenuIcon;
            this.mViewType = viewType;
            this.mIdObject = null;
            this.mBusLine = null;
            this.isWidget = false;
            this.page = -1;
            this.orderPage = -1;
            this.deleted = 0;

        }

        ConcreteData(HighLightApplicationMenuEntry highLightApplicationMenuEntry, int viewType) {
            mId = highLightApplicationMenuEntry.id;
            mName = highLightApplicationMenuEntry.name;
            mControllerType = highLightApplicationMenuEntry.controller_type;
            mUrlHomeIcon = highLightApplicationMenuEntry.url_home_icon;
            mUrlMenuIcon = highLightApplicationMenuEntry.url_menu_icon;
            this.mViewType = viewType;
            this.mIdObject = highLightApplicationMenuEntry.getId_object();
            this.mBusLine = highLightApplicationMenuEntry.getIdBusLine();
            this.isWidget = highLightApplicationMenuEntry.is_widget();
            this.page = highLightApplicationMenuEntry.getPage();
            this.orderPage = highLightApplicationMenuEntry.getPersonal_order();
            this.deleted = highLightApplicationMenuEntry.is_deleted_order;
        }

        /**
         * Gives the same result as the six-argument constructor, taking its values from the entry.
         */
        public ConcreteData(ApplicationMenuEntry applicationMenuEntry, int viewType) {
            this.mId = applicationMenuEntry.id;
            this.mName = applicationMenuEntry.name;
            this.mControllerType = applicationMenuEntry.controller_type;
            this.mUrlHomeIcon = applicationMenuEntry.url_home_icon;
            this.mUrlMenuIcon = applicationMenuEntry.url_menu_icon;
            this.mViewType = viewType;
            this.mIdObject = null;
            this.mBusLine = null;
            this.isWidget = false;
            this.page = -1;
            this.orderPage = -1;
            this.deleted = 0;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getControllerType() {
            return mControllerType;
        }

        @Override
        public String getUrlHomeIcon() {
            return mUrlHomeIcon;
        }

        @Override
        public String getUrlMenuIcon() {
            return mUrlMenuIcon;
        }

        @Override
        public int getViewType() {
            return mViewType;
        }

        public boolean isWidget() {
            return isWidget;
        }


        public String getmIdObject() {
            return mIdObject;
        }

        public GridFrontAdapter.SyncWidgetHelper getSyncWidgetHelper() {
            return syncWidgetHelper;
        }

        public void setSyncWidgetHelper(GridFrontAdapter.SyncWidgetHelper syncWidgetHelper) {
            this.syncWidgetHelper = syncWidgetHelper;
        }

        /**
         * Returns the same field as getControllerType.
         */
        public String getmControllerType() {
            return mControllerType;
        }

        public int getPage() {
            return page;
        }

        public int getOrderPage() {
            return orderPage;
        }

        public String getmBusLine() {
            return mBusLine;
        }

        public void setWidget(boolean widget) {
            isWidget = widget;
        }

        public void setmBusLine(String mBusLine) {
            this.mBusLine = mBusLine;
        }

        public void setmControllerType(String mControllerType) {
            this.mControllerType = mControllerType;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }


        public void setmIdObject(String mIdObject) {
            this.mIdObject = mIdObject;
        }

        public void setOrderPage(int orderPage) {
            this.orderPage = orderPage;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setmUrlHomeIcon(String mUrlHomeIcon) {
            this.mUrlHomeIcon = mUrlHomeIcon;
        }


        public void setmViewType(int mViewType) {
            this.mViewType = mViewType;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }
    }
}
