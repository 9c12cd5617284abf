/*
 * Holds the web-service endpoint addresses as constants, plus one mutable token shared across the
 * whole app.
 */
package com.dralalio.fx.appstudio.android.wassadu.asset;

public class AppAsset {
    /**
     * Ends with a slash so each endpoint below is plain concatenation, e.g. BASE_URI +
     * "allMaterials"; BASE_URI1 is the same address without the trailing slash.
     */
    public static final String BASE_URI="http://service.example/wassadu/public/service/";
    public static final String BASE_URI1="http://service.example/wassadu/public/service";

    public static final String MAT_BY_BRAND=BASE_URI+"findAllMaterialsInBrand";
    public static final String AFTER_LOGIN=BASE_URI+"afterLogin!";
    public static final String CAT_LIST=BASE_URI+"allTechniqueCategories";
    public static final String MAT_BY_CAT=BASE_URI+"findAllMaterialByCategory";
    public static final String MAT_SEARCH=BASE_URI+"findAllByTag";
    public static final String MAT_DETAIL=BASE_URI+"materialDetail";
    public static final String TREND_BY_CAT=BASE_URI+"getTrendByCategory";
    public static final String ALL_MAT=BASE_URI+"allMaterials";
    public static final String TREND_CAT=BASE_URI+"getTrendCategory";
    public static final String TREND_DETAIL=BASE_URI+"trendDetail";
    public static final String HOME_TREND=BASE_URI+"allTrends";
    public static final String HOME_MAT=BASE_URI+"allFirstPageMaterials";


    /**
     * Static and not final: any class can set or read it, and it is null until something assigns
     * it.
     */
    public static String facebookToken;
}
