/*
 * Creates the app's REST interface from UIHelper's rest adapter and calls each of its endpoints
 * once. It checks the names, ids, types and detail fields each call returns against fixed expected
 * values.
 */
package com.dralalio.fx.appstudio.android.wassadu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.model.Brand;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialDetail;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendByCatObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The service stand-in answers every call of the app's REST interface from its data file. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStubTest extends AppTest {

	@Test
	public void answersEveryEndpointFromItsData() throws Exception {
		// UIHelper gets null here, so building the rest adapter must not need that constructor
		// argument.
		WassaduRestService service = new UIHelper(null).getRestAdapter().create(WassaduRestService.class);
		assertEquals(Arrays.asList("Colour of the Year", "Green Building"), names(service.getTrendCategory()));
		List<String> types = new ArrayList<String>();
		for (TrendByCatObject trend : service.getTrendByCategory(1, 3)) {
			types.add(trend.getType());
		}
		assertEquals(Arrays.asList("pdf", "youtube", "image"), types);
		assertEquals(Arrays.asList("Flooring", "Wall Finishes", "Roofing"), names(service.getAllTechniqueCategories()));
		List<Integer> brands = new ArrayList<Integer>();
		for (Brand brand : service.getAllBrandInCategory(2)) {
			brands.add(brand.getId());
		}
		// Brands in category 2 come back as id 2 and then id 1, an order that is not ascending by
		// id.
		assertEquals(Arrays.asList(2, 1), brands);
		assertEquals(Arrays.asList("Teak Panel"), names(service.getAllFirstPageMaterials(2)));
		// Argument 3 gives an empty list of first-page materials.
		assertTrue(service.getAllFirstPageMaterials(3).isEmpty());
		assertEquals(Arrays.asList("Clay Roof Tile"), names(service.findAllMaterials(4)));
		assertEquals(Arrays.asList("Terrazzo Mix"), names(service.getAllMaterialInBrandAndCategory(1, 1, 2)));
		assertEquals(Arrays.asList("Oak Plank", "Teak Panel"), names(service.findAllMaterialsInBrand(0, null, "2")));
		assertEquals(Arrays.asList("Teak Panel", "Stone Veneer"), names(service.findAllMaterialByCategory(0, "2")));
		// Both space-separated tags must match, which gives the same two materials the search grid
		// shows for "stone" plus "grey".
		assertEquals(Arrays.asList("Granite Grey", "Terrazzo Mix"), names(service.findAllByTag("empty", "stone grey")));

		MaterialDetail detail = service.getMaterialDetail(7);
		// All six detail fields are compared as strings, the numeric ids included.
		assertEquals(Arrays.asList("7", "Teak Panel", "2", "2", "Wall Finishes", "Timberline"), Arrays.asList(detail.getId(),
				detail.getName(), detail.getBrandId(), detail.getCategoryId(), detail.getCategoryName(), detail.getBrandName()));
		// Only the end of the usage image path is checked, so any prefix before "/files/" passes.
		assertTrue(detail.getMaterialReferenceList().get(0).getUsageFull().endsWith("/files/usage-7-bedroom.png"));
	}
}
