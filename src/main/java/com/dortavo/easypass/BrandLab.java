/*
 * Builds and maintains an in-memory list of Brand objects taken from MainActivity's parallel
 * static lists, one Brand per index. updateList appends a newly inserted row or replaces an edited
 * one, using the database column names as ContentValues keys, then sorts again. The two
 * downgradeList methods remove entries by position. sortBrands orders the list by one of four menu
 * ids, optionally reverses it, and then sets each Brand's id to its new position. Every other
 * method relies on that numbering.
 */
package com.dortavo.easypass;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BrandLab {
    private List<Brand> mBrands;

    /**
     * Index i of each MainActivity list makes up one Brand, so every list must have at least as
     * many elements as sNames.
     */
    BrandLab(int sortItemNumber, boolean isAscending) {
        mBrands = new ArrayList<>();

        for (int i = 0; i < MainActivity.sNames.size(); i++) {
            Brand b = new Brand();
            b.setId(i);
            b.set_id(MainActivity.s_id.get(i));
            b.setBrandName(MainActivity.sNames.get(i));
            b.setBrandSite(MainActivity.sSites.get(i));
            b.setBrandLogin(MainActivity.sLogins.get(i));
            b.setBrandPassword(MainActivity.sPasswords.get(i));
            b.setBrandTemplate(MainActivity.sIsTemplates.get(i));
            b.setBrandFavorite(MainActivity.sIsFavorites.get(i));
            b.setBrandPrivate(MainActivity.sIsPrivates.get(i));
            b.setBrandCardNumber(MainActivity.sCardNumbers.get(i));
            b.setBrandAddInfo(MainActivity.sAddInfos.get(i));

            b.setBrandSelected(false);
            mBrands.add(b);
        }

        sortBrands(mBrands, sortItemNumber, isAscending);
    }

    List<Brand> getBrands() {
        return mBrands;
    }

    /**
     * Replaces the list as given, with no sorting or renumbering.
     */
    void setBrands(ArrayList<Brand> mBrands) { this.mBrands = mBrands; }

    /**
     * A non-negative _id is the row id of a new database row, and the Brand is appended; its id
     * equal to the list size holds only until the sort below renumbers it. The flags arrive as
     * text, and only the exact text "true" sets one.
     */
    Brand updateList(final ContentValues cv, long _id) {
        Brand b = new Brand();
        if (_id > -1) {
            b.set_id(Long.toString(_id));
            b.setId(mBrands.size());
            b.setBrandName(cv.getAsString("name"));
            b.setBrandSite(cv.getAsString("site"));
            b.setBrandLogin(cv.getAsString("login"));
            b.setBrandPassword(cv.getAsString("password"));
            b.setBrandTemplate(cv.getAsString("istemplate").equals("true"));
            b.setBrandFavorite(cv.getAsString("isfavorite").equals("true"));
            b.setBrandPrivate(cv.getAsString("isprivate").equals("true"));
            b.setBrandCardNumber(cv.getAsString("cardnumber"));
            b.setBrandAddInfo(cv.getAsString("addinfo"));
            mBrands.add(b);
        } else {
            // negative values select which stored selection index is being edited
            int selectedId = 0;
            if (_id == -1) {
                selectedId = MainActivity.sSelectedBrandId;
            }
            if (_id == -2) {
                selectedId = MainActivity.sSelectedBrandIds.get(0);
            }
            if (_id == -3) {
                selectedId = MainActivity.sSelectedBrandIds.get(1);
            }

            // The replacement keeps the old row id, so the edited Brand stays tied to the same
            // database row, and it is inserted back at the same index.
            b.set_id(mBrands.get(selectedId).get_id());
            mBrands.remove(selectedId);

            b.setId(selectedId);
            b.setBrandName(cv.getAsString("name"));
            b.setBrandSite(cv.getAsString("site"));
            b.setBrandLogin(cv.getAsString("login"));
            b.setBrandPassword(cv.getAsString("password"));
            b.setBrandTemplate(cv.getAsString("istemplate").equals("true"));
            b.setBrandFavorite(cv.getAsString("isfavorite").equals("true"));
            b.setBrandPrivate(cv.getAsString("isprivate").equals("true"));
            b.setBrandCardNumber(cv.getAsString("cardnumber"));
            b.setBrandAddInfo(cv.getAsString("addinfo"));

            mBrands.add(selectedId, b);
        }

        // Sorts with the current sort settings, so the returned Brand's id is its position after
        // sorting. For example, an entry appended at index 5 under a name sort may end up with id
        // 2.
        sortBrands(mBrands, MainActivity.sortType, MainActivity.isAscending);

        return b;
    }

    /**
     * Assumes ids equal positions. For example, removing 2 from ids 0 to 4 turns the former 3 and
     * 4 into 2 and 3.
     */
    void downgradeList(int selectedId) {
        mBrands.remove(selectedId);
        for (Brand b : mBrands) {
            if (b.getId() > selectedId) {
                b.setId(b.getId() - 1);
            }
        }
    }

    /**
     * Sorts the caller's list in place. Each element is unboxed to int, so List.remove(int)
     * removes by index rather than by value, and the ids are renumbered after each removal.
     */
    void downgradeList(List<Integer> selectedIds) {
        // remove from the highest index down so earlier removals don't shift later ones
        Collections.sort(selectedIds, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                // Gives descending order, so [1, 4, 2] becomes [4, 2, 1].
                return i2 - i1;
            }
        });
        for (int selectedId : selectedIds) {
            mBrands.remove(selectedId);
            int currentId = 0;
            for (Brand b : mBrands) {
                if (b.getId() != currentId) {
                    b.setId(currentId);
                }
                currentId++;
            }
        }
    }

    void clearList() {
        mBrands.clear();
    }

    /**
     * Sorts the given list in place. An unrecognized menu id leaves the order unchanged, but the
     * reversal and renumbering below still run.
     */
    static void sortBrands(List<Brand> brands, int sortItemNumber, boolean isAscending) {
        switch (sortItemNumber) {
            case R.id.sort_menu_date: {
                Collections.sort(brands, new Comparator<Brand>() {
                    @Override
                    public int compare(Brand b1, Brand b2) {
                        // Orders by row id, which the autoincrement key in DBHelper raises with
                        // each insert, so this gives insertion order.
                        return (Integer.parseInt(b1.get_id()) - Integer.parseInt(b2.get_id()));
                    }
                });
                break;
            }
            case R.id.sort_menu_login: {
                Collections.sort(brands, new Comparator<Brand>() {
                    @Override
                    public int compare(Brand b1, Brand b2) {
                        // Upper-casing both logins makes the comparison ignore case.
                        return (b1.getBrandLogin().toUpperCase().compareTo(b2.getBrandLogin().toUpperCase()));
                    }
                });
                break;
            }
            case R.id.sort_menu_name: {
                Collections.sort(brands, new Comparator<Brand>() {
                    @Override
                    public int compare(Brand b1, Brand b2) {
                        return (b1.getBrandName().toUpperCase().compareTo(b2.getBrandName().toUpperCase()));
                    }
                });
                break;
            }
            case R.id.sort_menu_site: {
                Collections.sort(brands, new Comparator<Brand>() {
                    @Override
                    public int compare(Brand b1, Brand b2) {
                        return (b1.getBrandSite().toUpperCase().compareTo(b2.getBrandSite().toUpperCase()));
                    }
                });
                break;
            }
        }

        // Descending order reverses the finished ascending order, so entries with equal keys also
        // swap places.
        if (!isAscending) {
            Collections.reverse(brands);
        }

        // This renumbering is what keeps ids equal to list positions for updateList and the
        // downgradeList methods.
        int currentId = 0;
        for (Brand b : brands) {
            b.setId(currentId);
            currentId++;
        }
    }
}
