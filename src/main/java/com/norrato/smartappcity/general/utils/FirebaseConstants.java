/*
 * Holds string constants used as keys and names, grouped by prefix: Param constants hold lowercase
 * keys, ScreenView constants hold screen names, and Action constants hold action names that join a
 * section word and a verb. The class has no state or methods, so it carries only the literal text
 * of each value. Each field is a public static final String set from a literal, which makes it a
 * compile-time constant. Java copies such constants into the classes that reference them, so a
 * changed value reaches a caller only after that caller is recompiled.
 */
package com.norrato.smartappcity.general.utils;

/**
 * No instance is needed to read any field, because every member is static; the class declares no
 * constructor, so Java supplies the default public one.
 */
public class FirebaseConstants {
    /**
     * Param values act as keys rather than labels, and all of them are lowercase. Changing a value
     * changes the key string that every caller passes. Renaming only the Java field changes
     * nothing at runtime.
     */
    public static final String ParamMenuId = "menu_entry_id";
    public static final String ParamPlaceId = "place_id";
    public static final String ParamBusLine = "bus_line";
    public static final String ParamBusStop = "bus_stop";
    public static final String ParamEventId = "event_id";
    public static final String ParamCategorySuggestion = "category";
    public static final String ParamSectorId = "sector_id";
    public static final String ParamWidgetType = "widget_type";
    /**
     * Unlike the other Param values, this key is Spanish; code that matches keys by exact text
     * must use this spelling, not one built from the field name.
     */
    public static final String ParamTextSearch = "texto_busqueda";
    public static final String ParamThematicId = "thematic_id";
    /**
     * The field name and the key text use different words here, so searching the code for
     * card_points_user_id finds this literal, not the name LoyaltyUserId.
     */
    public static final String ParamLoyaltyUserId = "card_points_user_id";
    public static final String ParamPharmacyId = "pharmacy_id";
    public static final String ParamBannerId = "banner_id";

    /**
     * ScreenView values are mostly CamelCase words without spaces. A detail screen often takes the
     * singular of its list screen's value, for example Eventos for the list and Evento for the
     * detail.
     */
    public static final String ScreenViewAutobuses= "Autobuses";
    public static final String ScreenViewBusLine= "AutobusesLinea";
    public static final String ScreenViewBusStops= "AutobusesParada";
    public static final String ScreenViewEmojis= "Emojis";
    public static final String ScreenViewEventPlace= "EventoLugar";
    public static final String ScreenViewEvents= "Eventos";
    public static final String ScreenViewEventsDetail= "Evento";
    /**
     * The next five values all begin with this value's text, Fidelizacion, followed by a suffix
     * such as Promociones, Tarjeta or Puntos.
     */
    public static final String ScreenViewCardPoints= "Fidelizacion";
    public static final String ScreenViewCardPointsPromos = "FidelizacionPromociones";
    public static final String ScreenViewCardPointsPromotion = "FidelizacionPromocion";
    public static final String ScreenViewCardPointsQR = "FidelizacionTarjeta";
    public static final String ScreenViewCardPointsRegistro= "FidelizacionRegistro";
    public static final String ScreenViewCardPointsPuntos = "FidelizacionPuntos";
    /**
     * Several values in this group are English while their neighbours are Spanish, for example
     * SpecialEventsFront, PlaceMultimedia, Polls and SpecialEvents. The field name does not show
     * which language its value uses.
     */
    public static final String ScreenViewFrontSpecialEvents= "SpecialEventsFront";
    public static final String ScreenViewHomeAccesible = "PortadaAccesible";
    public static final String ScreenViewHome360 = "Portada360";
    public static final String ScreenViewLighting = "Iluminacion";
    public static final String ScreenViewCommerces= "Comercios";
    public static final String ScreenViewCommercesDetail= "Comercio";
    public static final String ScreenViewCommercesDealDetail= "Oferta";
    public static final String ScreenViewCouponDealDetail= "OfertaCupon";
    public static final String ScreenViewBuscadorComercios= "ComerciosBuscador";
    public static final String ScreenViewBuscadorOfertas= "OfertasBuscador";
    public static final String ScreenViewBuscadorEventos= "EventosBuscador";
    public static final String ScreenViewDeals= "Ofertas";
    public static final String ScreenViewLinksOfInterest= "EnlacesDeInteres";
    /**
     * Unlike every other ScreenView value, this one begins with an underscore and is entirely
     * lowercase.
     */
    public static final String ScreenViewMapa= "_map";
    public static final String ScreenViewMyCloud= "MiNube";
    public static final String ScreenViewNews = "Noticias";
    public static final String ScreenViewNewsDetail= "Noticia";
    public static final String ScreenViewNotices= "Avisos";
    public static final String ScreenViewNoticesDetail= "Aviso";
    public static final String ScreenViewGasolineras= "Gasolineras";
    public static final String ScreenViewParkings= "Parkings";
    public static final String ScreenViewParkingDetail= "Parking";
    public static final String ScreenViewFarmacias= "Farmacias";
    /**
     * The six payment values share the PagoElectronico text: the bare word for the main screen,
     * and a suffix such as Datos, Tarjeta or Escaner for each sub-screen.
     */
    public static final String ScreenViewPayments= "PagoElectronico";
    public static final String ScreenViewPaymentsData= "PagoElectronicoDatos";
    public static final String ScreenViewPaymentsCreditCard= "PagoElectronicoTarjeta";
    public static final String ScreenViewPaymentsDocument= "PagoElectronicoDocumento";
    public static final String ScreenViewPaymentsHelp= "PagoElectronicoAyuda";
    public static final String ScreenViewPaymentsScan = "PagoElectronicoEscaner";
    public static final String ScreenViewPlaces= "Lugares";
    public static final String ScreenViewPlace= "Lugar";
    public static final String ScreenViewPlaceMultimedia= "PlaceMultimedia";
    public static final String ScreenViewPlaceSchedules= "PlaceSchedules";
    public static final String ScreenViewPolls= "Polls";
    public static final String ScreenViewPracticalInformation= "InformacionPractica";
    public static final String ScreenViewPublications= "Publicaciones";
    public static final String ScreenViewPublicationsDetail= "Publicacion";
    public static final String ScreenViewRadars= "Radares";
    /**
     * The values follow the same prefix pattern: SemanaSanta alone, then a plural and singular
     * pair for Hermandades and Hermandad and for Procesiones and Procesion. The field names say
     * Cofradias where the values say Hermandades.
     */
    public static final String ScreenViewSemanaSanta= "SemanaSanta";
    public static final String ScreenViewSemanaSantaCofradias = "SemanaSantaHermandades";
    public static final String ScreenViewSemanaSantaCofradia = "SemanaSantaHermandad";
    public static final String ScreenViewSemanaSantaProcesiones = "SemanaSantaProcesiones";
    public static final String ScreenViewSemanaSantaProcesion = "SemanaSantaProcesion";
    public static final String ScreenViewSensors= "Sensores";
    public static final String ScreenViewSettings= "Ajustes";
    public static final String ScreenViewSettingsNotifications = "AjustesNotificaciones";
    public static final String ScreenViewSettingsResetTooltip = "AjustesReiniciarTooltip";
    public static final String ScreenViewSettingsTypeHome= "AjustesTipoPortada";
    public static final String ScreenViewSettingsTypeUser= "AjustesTipoUsuario";
    public static final String ScreenViewSpecialEvent= "SpecialEvent";
    public static final String ScreenViewSpecialEvents= "SpecialEvents";
    public static final String ScreenViewThematicsPlaces = "TematicasLugares";
    public static final String ScreenViewThematicEvents = "TematicasEventos";
    public static final String ScreenViewTransports= "Transportes";
    public static final String ScreenViewTrafficDetail = "Camara";
    public static final String ScreenViewSuggestions= "Sugerencias";
    public static final String ScreenViewSuggestionsDetail= "Sugerencia";
    public static final String ScreenViewTelefonosInteres= "TelefonosDeInteres";
    public static final String ScreenViewNotifications= "Notificaciones";
    public static final String ScreenViewComments= "Comentarios";
    public static final String ScreenViewLogronoDeporteCard= "TarjetaLogronoDeporte";
    public static final String ScreenViewDetailCardsLogroDeporte= "DetalleTarjetaLogroDeporte";
    public static final String ScreenViewActivateCardLogroDeporte= "ActivarTarjetaLogroDeporte";
    public static final String ScreenViewLoginCardLogroDeporte= "LoginTarjetaLogronoDeporte";
    public static final String ScreenViewListCardsLogroDeporte= "ListaTarjetasLogroDeporte";
    public static final String ScreenViewLoginSportCard= "LoginTarjetaDeportiva";
    public static final String ScreenViewSportCardData= "DatosTarjetaDeportiva";
    public static final String ScreenViewRidesOficiales= "PaseosOficiales";
    public static final String ScreenViewRidesOficialDetail= "PaseoOficial";
    public static final String ScreenViewRidesPersonales= "PaseosPersonales";
    public static final String ScreenViewRidesPersonalDetail= "PaseoPersonal";
    /**
     * This value has the underscore-and-suffix shape of the Action values below. Only the field
     * name's prefix places it among the screen names.
     */
    public static final String ScreenViewCommentsSend= "Comentarios_Send";
    public static final String ScreenViewScreensIntro= "PantallasIntroduccion";
    public static final String ScreenViewTraffic= "Trafico";
    public static final String ScreenViewWebview= "Webview";
    public static final String ScreenViewWifiZones= "ZonasWifi";
    public static final String ScreenViewWifiZoneDetail= "WifiZone";
    public static final String ScreenViewWeather= "ElTiempo";

    /**
     * Action values take the form SectionWord_verb. The text before the first underscore often
     * matches the start of a ScreenView value, such as Autobuses, Eventos or Comercios, and the
     * text after it names what was done.
     */
    public static final String ActionShareEmojis= "Emoji_share";
    public static final String ActionTransportsCall= "Transportes_call";
    public static final String ActionBusFavorite = "Autobuses_favorite";
    public static final String ActionParkingFavorite= "Parking_favorite";
    public static final String ActionParkingCall= "Parking_call";
    public static final String ActionParkingEmail= "Parking_email";
    public static final String ActionParkingWebDetail= "Parking_webdetail";
    public static final String ActionEventsFavorite= "Eventos_favorite";
    public static final String ActionEventsShare= "Eventos_share";
    public static final String ActionEventsSearch = "Eventos_search";
    public static final String ActionCommercesFavorite= "Comercios_favorite";
    public static final String ActionCommercesSort= "Comercios_sort";
    public static final String ActionCommercesShare= "Comercios_share";
    public static final String ActionCommercesComment= "Comercios_comment";
    public static final String ActionCommercesWebDetail= "Comercios_webdetail";
    public static final String ActionCommercesWebNegocios= "Comercios_web_negocios";
    public static final String ActionCommercesEmail= "Comercios_email";
    public static final String ActionCommercesFacebook= "Comercios_facebook";
    public static final String ActionCommercesTwitter= "Comercios_twitter";
    public static final String ActionCommercesInstagram= "Comercios_instagram";
    public static final String ActionCommercesCall= "Comercios_call";
    public static final String ActionCommercesSearch= "Comercios_search";
    public static final String ActionPharmaciesFavorite= "Farmacias_favorite";
    public static final String ActionPharmaciesCall= "Farmacias_call";
    public static final String ActionPharmaciesSearch= "Farmacias_search";
    public static final String ActionDealsShare= "Ofertas_share";
    /**
     * The two coupon actions share the Ofertas_coupon_ prefix and differ only in the last word,
     * get or show.
     */
    public static final String ActionDealsCouponGet= "Ofertas_coupon_get";
    public static final String ActionDealsCouponShow= "Ofertas_coupon_show";
    public static final String ActionGasStationsSearch= "Gasolineras_search";
    public static final String ActionLinksOfInterestOpen= "EnlacesDeInteres_open";
    public static final String ActionPaymentPay = "PagoElectronico_pay";
    public static final String ActionPaymentScan = "PagoElectronico_scan";
    public static final String ActionPlacesShare= "Lugares_share";
    public static final String ActionPlacesFavorite= "Lugares_favorite";
    public static final String ActionPlacesCall= "Lugares_call";
    public static final String ActionPlacesWeb= "Lugares_web";
    public static final String ActionPlacesVirtualVisit= "Lugares_visita_virtual";
    public static final String ActionPlacesMonument3D= "Lugares_monumentos_3D";
    public static final String ActionPlacesReservations= "Lugares_reservas";
    /**
     * This value has two underscores, so splitting it at the first one leaves recomendados_tourist
     * as the second part, not a single verb.
     */
    public static final String ActionPlacesRecommended= "Lugares_recomendados_tourist";
    public static final String ActionNewsFavorite= "Noticias_favorite";
    public static final String ActionNewShare= "Noticias_share";
    public static final String ActionNewSearch= "Noticias_search";
    public static final String ActionProcessionFavorite= "Procesiones_favorite";
    public static final String ActionProcessionShare= "Procesiones_share";
    public static final String ActionProcessionCalendar= "Procesiones_calendar";
    public static final String ActionProcessionSearch= "Procesiones_search";
    public static final String ActionSemanaSantaCofradiaFavorito= "Hermandades_favorite";
    public static final String ActionSemanaSantaCofradiaCall= "Hermandades_call";
    public static final String ActionSemanaSantaCofradiaWeb= "Hermandades_web";
    public static final String ActionSemanaSantaCofradiaMap= "Hermandades_map";
    public static final String ActionSemanaSantaCofradiaShare= "Hermandades_share";
    public static final String ActionSuggestionsAdd= "Sugerencias_add";
    public static final String ActionEmergenciesCall= "TelefonosDeInteres_call";
    /**
     * These two use the English word Publication before the underscore, while the matching
     * ScreenView values use Publicaciones and Publicacion.
     */
    public static final String ActionPublicationDownload = "Publication_download";
    public static final String ActionPublicationOpen = "Publication_open";
    /**
     * Add and remove actions for widgets and direct accesses are separate literals. No remove
     * value is built from its add value, so each must be kept exactly as written.
     */
    public static final String ActionWidgetAdd= "Widget_add";
    public static final String ActionDirectAccessAdd= "DirectAccess_add";
    public static final String ActionDirectAccessRemove= "DirectAccess_remove";
    public static final String ActionWidgetRemove= "Widget_remove";
    public static final String ActionBannerClick = "Banner_click";
    /**
     * The user-type and home-type values name a selection. They join User_ to the type word, or
     * join a home screen value to _Selected, as with PortadaAccesible_Selected.
     */
    public static final String ActionTypeUserCitizen= "User_Ciudadano";
    public static final String ActionTypeUserTourist= "User_Turista";
    public static final String ActionTypeHomeAccesible= "PortadaAccesible_Selected";
    public static final String ActionTypeHome360= "Portada360_Selected";
    /**
     * Two ride actions continue with do_ after Paseos_ (share and route), while favorite and add
     * follow Paseos_ directly.
     */
    public static final String ActionRidesShare= "Paseos_do_share";
    public static final String ActionRidesFavorite= "Paseos_favorite";
    public static final String ActionRidesDo= "Paseos_do_route";
    public static final String ActionRidesAdd= "Paseos_add";
    /**
     * Loyalty actions reuse the Fidelizacion prefix of the loyalty screen values. The share action
     * below instead starts with FidelizacionPromocion, the value of ScreenViewCardPointsPromotion.
     */
    public static final String ActionCardPointsLogin= "Fidelizacion_login_email";
    public static final String ActionCardPointsRegister = "Fidelizacion_register";
    public static final String ActionCardPointsLoginFacebook = "Fidelizacion_login_facebook";
    public static final String ActionCardPointsShowScansPromo = "Fidelizacion_show_scans_promo";
    public static final String ActionPromosShare= "FidelizacionPromocion_share";
    public static final String ActionSpecialEventsShare = "SpecialEvents_share";
    /**
     * Unlike every other Action value, this one has no underscore. Code that splits action names
     * at an underscore gets back the whole text as one part.
     */
    public static final String ActionTypeDesvincularTarjeta = "DesvincularTarjetaLogroDeporte";
}
