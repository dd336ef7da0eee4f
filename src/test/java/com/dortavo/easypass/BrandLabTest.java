/*
 * Checks BrandLab's list operations on Brand objects held in memory: building entries from
 * ContentValues, sorting on each field in either direction, and removing by position. No activity
 * is started; the MainActivity statics sortType, isAscending and sSelectedBrandId are set
 * directly. names() runs id, name and _id together, so "1E2" is id 1, name E, row id 2, and each
 * check also shows ids renumbered to positions.
 */
package com.dortavo.easypass;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrandLabTest extends AppTest {
    BrandLab lab;

    static Brand brand(String _id, String name) {
        Brand b = new Brand();
        b.set_id(_id);
        b.setBrandName(name);
        return b;
    }

    static ContentValues values(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("istemplate", "false");
        cv.put("isfavorite", "true");
        cv.put("isprivate", "false");
        cv.put("cardnumber", "-1");
        return cv;
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (Brand b : lab.getBrands()) names.add(b.getId() + b.getBrandName() + b.get_id());
        return names;
    }

    @Before
    public void fourEntriesByDate() {
        MainActivity.sortType = MainActivity.SORT_DATE;
        MainActivity.isAscending = true;
        lab = new BrandLab(MainActivity.SORT_DATE, true);
        lab.setBrands(new ArrayList<>(Arrays.asList(brand("1", "A"), brand("2", "B"), brand("3", "C"), brand("4", "D"))));
        // Sorting by date ascending orders by _id and numbers the entries 0 to 3: 0A1, 1B2, 2C3,
        // 3D4.
        BrandLab.sortBrands(lab.getBrands(), MainActivity.SORT_DATE, true);
    }

    @Test
    public void updateListAppendsNewAndReplacesEditedInPlace() {
        // A new row id, here 9, appends the entry at the end with id 4.
        Brand added = lab.updateList(values("N"), 9);
        assertEquals(4, added.getId());
        MainActivity.sSelectedBrandId = 1;
        // Row id -1 with sSelectedBrandId 1 replaces the entry at position 1, keeps its _id 2 and
        // takes isfavorite true from the values.
        Brand edited = lab.updateList(values("E"), -1);
        MainActivity.sSelectedBrandId = -1;
        assertEquals(Arrays.asList("0A1", "1E2", "2C3", "3D4", "4N9"), names());
        assertEquals(true, edited.isBrandFavorite());
    }

    @Test
    public void sortBrandsByEachFieldAndReverse() {
        List<Brand> brands = lab.getBrands();
        // Each triple is name, site, login; the orders below put C between b and d and W before x,
        // so case is ignored, and descending date gives _id 4, 3, 2, 1.
        String[][] fields = {{"b", "Z", "m"}, {"a", "y", "N"}, {"C", "x", "o"}, {"d", "W", "L"}};
        for (int i = 0; i < 4; i++) {
            brands.get(i).setBrandName(fields[i][0]);
            brands.get(i).setBrandSite(fields[i][1]);
            brands.get(i).setBrandLogin(fields[i][2]);
        }
        BrandLab.sortBrands(brands, MainActivity.SORT_NAME, true);
        assertEquals(Arrays.asList("0a2", "1b1", "2C3", "3d4"), names());
        BrandLab.sortBrands(brands, MainActivity.SORT_SITE, true);
        assertEquals(Arrays.asList("0d4", "1C3", "2a2", "3b1"), names());
        BrandLab.sortBrands(brands, MainActivity.SORT_LOGIN, true);
        assertEquals(Arrays.asList("0d4", "1b1", "2a2", "3C3"), names());
        BrandLab.sortBrands(brands, MainActivity.SORT_DATE, false);
        assertEquals(Arrays.asList("0d4", "1C3", "2a2", "3b1"), names());
    }

    @Test
    public void downgradeListKeepsIdsEqualToPositions() {
        // The int overload removes position 1 (B, _id 2); the List overload then removes positions
        // 0 and 2 of the renumbered list, A and D.
        lab.downgradeList(1);
        assertEquals(Arrays.asList("0A1", "1C3", "2D4"), names());
        List<Integer> selected = new ArrayList<>(Arrays.asList(0, 2));
        lab.downgradeList(selected);
        assertEquals(Arrays.asList("0C3"), names());
    }
}
