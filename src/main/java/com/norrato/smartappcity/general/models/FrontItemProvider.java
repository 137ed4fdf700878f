package com.norrato.smartappcity.general.models;

/**
 * Clase utilizada como modelo para poder extraer la información necesaria para las vistas del listado
 */
public abstract class FrontItemProvider {
    //information to build a FrontItem
    public String mId;
    public String mName;
    public String mControllerType;
    public String mUrlMenuIcon;
    public String mUrlHomeIcon;
    public int mViewType;

    /**
     *Método para desplazar posiciones de los items de la lista del listado.
     * @param fromPosition posición en la que estaba el item a mover
     * @param toPosition posición a la que se desplazará el item
     */
    public abstract void moveItem(int fromPosition, int toPosition);

    /**
     * Método para eliminar un item
     * @param position posición del elemento a eliminar
     */
    public abstract void removeItem(int position);

    /**
     * Método para deshacer la última eliminación
     */
    public abstract int undoLastRemoval();

    /**
     * Método para obtener un item
     * @param position posición del elemento
     */
    public abstract FrontItem getItem(int position);

    /**
     *
     * @return número de items en la lista de items mostrado el listado.
     */
    public abstract int getCount();

    /**
     * Clase con las funciones que debe tener el futuro FrontItem
     */
    public static abstract  class FrontItem {
        /**
         * Each getter matches one provider field (id, name, controller type, menu icon URL, home
         * icon URL, view type). A new field needs a getter here and in every subclass.
         */
        public abstract String getId();
        public abstract String getName();
        public abstract String getControllerType();
        public abstract String getUrlMenuIcon();
        public abstract String getUrlHomeIcon();
        public abstract int getViewType();
    };

}
