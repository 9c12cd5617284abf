/*
 * Declares the server's GET endpoints as a Retrofit interface, where each method sends its
 * arguments as query parameters and returns the parsed response body. These methods have no
 * callback parameter, so each call runs on the calling thread and must stay off the Android main
 * thread. Every request carries a Cache-Control header of max-age=640000 seconds, about 7.4 days,
 * and the HTTP client's cache decides whether a stored response is reused.
 */
package com.dralalio.fx.appstudio.android.wassadu.helper;

import com.dralalio.fx.appstudio.android.wassadu.model.Brand;
import com.dralalio.fx.appstudio.android.wassadu.model.Category;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialDetail;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendByCatObject;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendCategory;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface WassaduRestService {

    @GET("/getTrendCategory")
    @Headers("Cache-Control: max-age=640000")
    List<TrendCategory> getTrendCategory();

    /**
     * For catId 3 and v 1 the request is /getTrendByCategory?id=3&v=1.
     */
    @GET("/getTrendByCategory")
    @Headers("Cache-Control: max-age=640000")
    List<TrendByCatObject> getTrendByCategory(@Query("id") int catId, @Query("v") int v);

    @GET("/allTechniqueCategories")
    @Headers("Cache-Control: max-age=640000")
    List<Category> getAllTechniqueCategories();

    /**
     * The category id goes out under the query key "id".
     */
    @GET("/allBrandInCategory")
    @Headers("Cache-Control: max-age=640000")
    List<Brand> getAllBrandInCategory(@Query("id") int catId);

    /**
     * The page number is sent as is, and the server decides how pages are counted.
     */
    @GET("/allFirstPageMaterials")
    @Headers("Cache-Control: max-age=640000")
    List<MaterialRoomObject> getAllFirstPageMaterials(@Query("page") int page);

    @GET("/allMaterials")
    @Headers("Cache-Control: max-age=640000")
    List<MaterialRoomObject> findAllMaterials(@Query("page") int page);

    /**
     * The Java names differ from the query keys brandID and categoryID, and the keys must match
     * what the server reads.
     */
    @GET("/allMaterialInBrandAndCategory")
    @Headers("Cache-Control: max-age=640000")
    List<MaterialRoomObject> getAllMaterialInBrandAndCategory(@Query("brandID") int brandId, @Query("categoryID") int catId, @Query("page") int page);

    /**
     * The brand and user ids are strings here, while other endpoints take ids as ints.
     */
    @GET("/findAllMaterialsInBrand")
    @Headers("Cache-Control: max-age=640000")
    List<MaterialRoomObject> findAllMaterialsInBrand(@Query("page") int page, @Query("facebookID") String facebookId, @Query("brandID") String brandId);

    @GET("/findAllMaterialByCategory")
    @Headers("Cache-Control: max-age=640000")
    List<MaterialRoomObject> findAllMaterialByCategory(@Query("page") int page, @Query("categoryID") String catId);

    /**
     * Returns one detail object rather than a list.
     */
    @GET("/materialDetail")
    @Headers("Cache-Control: max-age=640000")
    MaterialDetail getMaterialDetail(@Query("id") int materialId);

    /**
     * Sends two free-text values under the keys "tags" and "string".
     */
    @GET("/findAllByTag")
    @Headers("Cache-Control: max-age=640000")
    List<MaterialRoomObject> findAllByTag(@Query("tags") String tags, @Query("string") String string);

}
