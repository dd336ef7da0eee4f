/*
 * Runs the main screen of an app that stores named records (site, login, password, card number,
 * extra text and three flags) in the SQLite table "easytable". loadDB refills ten static parallel
 * lists from that table and then builds a new BrandLab; the rest of the code works on positions in
 * sBrandLab.getBrands(). Fragments stack in R.id.fragment: the list fragment sits at index 0, and
 * a record form, card view or PIN screen is added at index 1, which onBack removes. The string
 * mAction decides what a fab tap does, and changeToolbar shows the menu items for each screen
 * mode. Export and import write or read one JSON object per line in an external-storage file, and
 * both only run after the PIN screen reports back.
 */
package com.dortavo.easypass;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.leakcanary.LeakCanary;
import com.dortavo.easypass.barcodes.BarCodeDrawable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the list fragment and handles callbacks from the list, record, card and PIN fragments.
 * Most state is static, so it is shared with those fragments and survives the activity being
 * recreated.
 */
public class MainActivity extends AppCompatActivity implements MainActivityFragment.OnMainFragmentInteractionListener,
                                                               SingleFragment.OnSingleFragmentInteractionListener,
                                                               CardFragment.OnCardFragmentInteractionListener,
                                                               PinFragment.OnPinFragmentInteractionListener {

    /**
     * True while at least one list row is checked. onMainFragmentInteraction sets it, and
     * onBackPressed and doActionSwap clear it.
     */
    public static boolean isBrandSelected; //флаг, что выбранный бренд есть
    /**
     * Built in onCreate only when it is null, and replaced on each loadDB. Every int "id" in this
     * class is a position in its getBrands() list, not a database row id.
     */
    public static BrandLab sBrandLab;
    /**
     * Static, so onBack and the other fragment handlers reach the manager of the current activity
     * instance, which onCreate assigns.
     */
    private static FragmentManager mFragmentManager;

    /**
     * Position of the record opened by a tap, or -1 when none is open. changeToolbar's VIEW_MODE
     * and CARD_MODE titles read it, so it must be valid before those modes are shown.
     */
    public static int sSelectedBrandId = -1; //храним id выбранного бренда
    /**
     * List positions of the checked rows. The code keeps them sorted ascending so doActionSwap can
     * take element 0 and element 1 in list order.
     */
    public static List<Integer> sSelectedBrandIds; //хранит id выбранных брендов

    private SingleFragment mSingleFragment;
    public MainActivityFragment mMainFragment;
    /**
     * Static so the static loadDB and updateDB can use it. Each operation opens a writable
     * database and closes the helper when it is done.
     */
    static DBHelper dbHelper;

    /**
     * The ten lists are parallel: element i of each belongs to the same table row, in cursor
     * order. loadDB clears and refills all of them before it builds a new BrandLab.
     */
    public static List<String> s_id = new ArrayList<>(); //список id записей базы данных
    public static List<String> sNames = new ArrayList<>();
    public static List<String> sSites = new ArrayList<>();
    public static List<String> sLogins = new ArrayList<>();
    public static List<String> sPasswords = new ArrayList<>();
    /**
     * The flags are stored in the table as the text "true" or "false". loadDB turns any other text
     * into false.
     */
    public static List<Boolean> sIsTemplates = new ArrayList<>();
    public static List<Boolean> sIsFavorites = new ArrayList<>();
    public static List<Boolean> sIsPrivates = new ArrayList<>();
    /**
     * Every save path stores an empty card number as the text "-1".
     */
    public static List<String> sCardNumbers = new ArrayList<>();
    public static List<String> sAddInfos = new ArrayList<>();

    public static ClipData sClipData;
    public static ClipboardManager sClipboardManager;

    //диалоги
    static final int DISCLAIMER_DIALOG = 0;
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    static final int DELETE_DIALOG = 1;
    public static final int TEMPLATE_DIALOG = 2;
    static final int APPS_DIALOG = 3;
    static final int CHEAT_DIALOG = 4;
    static final int ADSFREE_DIALOG = 5;

    public Toolbar mToolbar;
    private Menu mMenu;
    ImageView fab;

    /**
     * Values in pixels, set once in onCreate. The height includes the navigation bar on every API
     * level.
     */
    public static float sScreenScale, sScreenHeight, sScreenWidth;

    private AppBarLayout mAppBarLayout;
    private AdView mAdView;
    /**
     * Read from the preference "is ads free" in onCreate. When it is true, the ad view is never
     * made visible and ads are never initialised.
     */
    private static boolean sIsPremium;

    //сортировка
    static SharedPreferences sSharedPreferences;
    /**
     * Keys in the "sort preferences" file. The PIN, the disclaimer flag and the ad-free flag are
     * kept in the same file under the keys below.
     */
    private static final String SORT_TYPE = "Sort type";
    private static final String SORT_DIRECTION = "Sort direction";
    /**
     * Holds one of the four SORT_ values, which are menu item ids, so showSort can pass it
     * straight to findItem.
     */
    public static int sortType;
    public static boolean isAscending;

    /**
     * Each sort type equals the id of its item in R.menu.sort, so the id of a clicked item is
     * itself the new sort type.
     */
    public static final int SORT_DATE = R.id.sort_menu_date;
    public static final int SORT_NAME = R.id.sort_menu_name;
    public static final int SORT_SITE = R.id.sort_menu_site;
    public static final int SORT_LOGIN = R.id.sort_menu_login;

    //строка поиска
    public static boolean isSearchActive = false;
    /**
     * Created on the first switchSearch and refilled by each doSearch. It stays null until the
     * first search, but onBack only reads it while a search is active.
     */
    public static List<Brand> sFoundBrands = null; //массив совпадений
    String mSearchString;

    //фильтр
    public static boolean isFilterActive = false;
    /**
     * Created lazily and rebuilt by doFilter from the full list. saveDB(Brand) appends to it
     * directly while the filter is on.
     */
    public static List<Brand> sFavoriteBrands = null;
    public static boolean isCheckBoxesShown;

    //для работы с файлом
    final String DIR_SD = "easypass";
    /**
     * Export and import both use the file <external storage root>/easypass/easypassdatabase.
     */
    final String FILENAME_SD = "easypassdatabase";

    /**
     * isLogged becomes true on any PIN fragment callback, and until then Back on the PIN screen
     * leaves the app. pinEnabled is true when a non-empty PIN string is stored.
     */
    boolean isLogged, pinEnabled;

    /**
     * Stays false until the preference "pin proposed" is set. While it is false, onCreate shows
     * the PIN screen in NEW_PIN mode.
     */
    static boolean pinControlProposed;

    static final String SharedPrefProposedPIN = "pin proposed";
    static final String SharedPrefPIN = "pin";
    static final String SharedPrefIsAdsFree = "is ads free";
    static final String SharedPrefDisclaimerShown = "disclaimer shown";

    /**
     * Possible values of mAction. The fab click listener chooses its action from these.
     */
    final String ACTION_ADD = "action add";
    final String ACTION_EDIT = "action edit";
    final String ACTION_VIEW = "action view";
    final String ACTION_SAVE = "action save";
    final String ACTION_SWAP = "action swap";
    final String NO_ACTION = "no action";
    /**
     * Current fab action. showSwap, onBack and onBackPressed set it back to NO_ACTION, which makes
     * the next tap open an empty form.
     */
    private String mAction = NO_ACTION;

    //для FAB
    final int LEVEL_ADD = 0;
    /**
     * Image levels of the fab_level_list drawable, chosen with fab.setImageLevel.
     */
    final int LEVEL_SAVE = 1;
    final int LEVEL_EDIT = 2;
    final int LEVEL_SWAP = 3;

    //для фрагментов
    final int MAIN_MODE = 0;
    /**
     * Modes accepted by changeToolbar. Each one sets which menu items are visible and what the
     * toolbar shows.
     */
    final int SELECT_MODE = 1;
    final int VIEW_MODE = 2;
    final int SEARCH_MODE = 3;
    final int EDIT_MODE = 4;
    final int CARD_MODE = 5;
    final int PIN_MODE = 6;

    /**
     * Created when search is switched on, and removed and set to null when search is switched off.
     */
    public TextWatcher mTextWatcher = null;

    /**
     * Sets up screen metrics, sort and ad preferences, the background database load, the toolbar,
     * ads and the fab, then may add the PIN screen and show the disclaimer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(getApplication());

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17, getRealMetrics reports the full screen including system bars. Older
        // versions report the height without the navigation bar, so that bar's dimension is added
        // by hand.
        if (Build.VERSION.SDK_INT >= 17) {
            defaultDisplay.getRealMetrics(metrics);
            sScreenHeight = metrics.heightPixels;
        } else {
            //на старых версиях добавляем высоту панели навигации
            Resources resources = getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            int navBarHeight = resources.getDimensionPixelSize(resourceId);
            // The height is logged only when the platform dimension id was found (a non-zero id).
            if (resourceId > 0) {
                Log.d("TAG", "navigation bar height = " + navBarHeight);
            }
            defaultDisplay.getMetrics(metrics);
            sScreenHeight = metrics.heightPixels + navBarHeight;
        }

        sScreenScale = metrics.density;
        sScreenWidth = metrics.widthPixels;

        Log.d("TAG", "scale: " + sScreenScale);

        //инициализация БД
        dbHelper = new DBHelper(this);

        //настройки сортировки
        sSharedPreferences = getApplicationContext().getSharedPreferences("sort preferences", MODE_PRIVATE);
        // Sort settings are read before BrandLab is created, because the constructor takes the
        // sort type and direction.
        sortType = sSharedPreferences.getInt(SORT_TYPE, SORT_DATE); //если не нашли раннее данного параметра - сортируем по дате
        //тип, сохраненный сборкой с другими id меню, заменяем сортировкой по дате
        if (!Arrays.asList(SORT_DATE, SORT_NAME, SORT_SITE, SORT_LOGIN).contains(sortType)) sortType = SORT_DATE;
        isAscending = sSharedPreferences.getBoolean(SORT_DIRECTION, true); //сортируем по умолчанию по возрастанию

        Log.d("TAG", "sortType " + sortType + ";sortDirection " + isAscending);

        sIsPremium = sSharedPreferences.getBoolean(SharedPrefIsAdsFree, false); //на первый запуск останется значение по умолчанию

        // A fresh selection list for each created activity.
        sSelectedBrandIds = new ArrayList<>();

        // sBrandLab is static, so on recreation the existing list is kept and not rebuilt with the
        // stored settings.
        if (sBrandLab == null) sBrandLab = new BrandLab(sortType, isAscending); //настраиваем отображение списка согласно настройкам

        setContentView(R.layout.activity_main);

        Log.d("TAG", "cp1: sBrandLab.size" + sBrandLab.getBrands().size());

        //загружаем данные из БД
        mFragmentManager = getSupportFragmentManager();
        // Depends on setContentView having already attached the list fragment from the layout as
        // the first fragment. If the first fragment is of another type, mMainFragment stays unset.
        if (mFragmentManager.getFragments().get(0) instanceof MainActivityFragment) {
            mMainFragment = (MainActivityFragment) mFragmentManager.getFragments().get(0);
        }

        // loadDB runs on a worker thread, and the list fragment only gets the records in
        // onPostExecute. Until then it has no loaded data.
        new TaskLoadDB(mMainFragment).execute();

        //инициализация Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setLogo(R.drawable.logo);
        setSupportActionBar(mToolbar);

        sClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        //инициализация AdView
        if (!sIsPremium) {
            // The ad view is only looked up, shown and loaded when not premium. mAppBarLayout is
            // assigned only on this path.
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            new TaskLoadAds(MainActivity.this, mAdView).execute();
        }


        //обработчики FAB
        fab = (ImageView) findViewById(R.id.fab);
        // The fab starts as "add", matching mAction's initial NO_ACTION.
        fab.setImageResource(R.drawable.fab_level_list);
        fab.setBackgroundResource(R.drawable.sub_fab_state_list);
        fab.setImageLevel(LEVEL_ADD);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_ACTION opens an empty form, ACTION_ADD saves it as a new row, ACTION_VIEW
                // switches the open record to editing, ACTION_EDIT saves the edited row, and
                // ACTION_SWAP exchanges two checked rows.
                switch (mAction) {
                    case ACTION_ADD:
                        doActionSaveNew();
                        break;
                    case ACTION_EDIT:
                        doActionSaveOld();
                        break;
                    case ACTION_VIEW:
                        doActionEdit();
                        break;
                    case ACTION_SWAP:
                        doActionSwap();
                        break;
                    case NO_ACTION:
                        doActionAdd();
                        break;
                }
            }
        });

        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only does something in swap mode, where it opens the code-entry
                // dialog. It always returns true, so no plain click follows.
                if (mAction.equals(ACTION_SWAP)) {
                    showDialog(CHEAT_DIALOG);
                }
                return true;
            }
        });

        // An empty or missing stored PIN means PIN protection is off.
        pinEnabled = !(sSharedPreferences.getString(SharedPrefPIN,"")).equals("");
        pinControlProposed = sSharedPreferences.getBoolean(SharedPrefProposedPIN, false);

        // The NEW_PIN and CHECK_PIN screens are added here before the menu exists.
        // onCreateOptionsMenu then hides the menu items for them.
        if (pinEnabled) {
            //если пин уже задан, запрашиваем пин
            doPIN(PinFragment.CHECK_PIN);
        } 
        
        if (!pinControlProposed) {
            //если пин пока не предлагался к установке, предлагаем
            doPIN(PinFragment.NEW_PIN);
        }

        // showDisclaimer stores the shown flag, so the dialog only appears by itself on the first
        // start.
        if (!sSharedPreferences.getBoolean(SharedPrefDisclaimerShown, false)) {
            //показать дисклаймер
            showDisclaimer();
        }

    }




    /**
     * Back is handled in this order: a second fragment, then an active search, then a row
     * selection, and only then the default exit.
     */
    @Override
    public void onBackPressed() {
        // PinFragment at index 1 while not logged in lets Back leave the activity. Any other
        // second fragment is closed through onBack.
        if (mFragmentManager.getFragments().size() > 1) {
            //открыт второй фрагмент
            if (mFragmentManager.getFragments().get(1) instanceof PinFragment && !isLogged) {
                //если показывается окно ввода пина и вход не выполнен,
                //то "назад" приведет к выходу
                super.onBackPressed();
            } else {
                onBack();
            }
        } else if (isSearchActive) {
            switchSearch();
        } else if (isBrandSelected) {
            //снимаем выделение
            MainActivityFragment.showCheckBoxes(false);
            // Unchecks each selected row by its list position before clearing the selection and
            // going back to the main toolbar.
            List<Brand> mBrands = sBrandLab.getBrands();
            for (Integer id : sSelectedBrandIds) {
                mBrands.get(id).setBrandSelected(false);
            }
            sSelectedBrandIds.clear();
            isBrandSelected = false;
            fab.setImageLevel(LEVEL_ADD);
            fab.setEnabled(true);
            mAction = NO_ACTION;
            changeToolbar(MAIN_MODE);
        } else {
            super.onBackPressed();
        }
    }




    /**
     * Inflates the menu, keeps it in mMenu for changeToolbar, sets the sort icon from the
     * direction, and hides the menu while a PIN screen from onCreate is pending.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;

        if (isAscending) {
            mMenu.findItem(R.id.action_sort).setIcon(R.drawable.sort_asc);
        } else {
            mMenu.findItem(R.id.action_sort).setIcon(R.drawable.sort_desc);
        }

        // This mirrors the conditions in onCreate under which a PIN screen was added.
        if (pinEnabled || !pinControlProposed)
            changeToolbar(PIN_MODE);
        else changeToolbar(MAIN_MODE);

        return true;
    }

    /**
     * Export and import go through the PIN screen first. The file work only starts in
     * onPinFragmentInteraction after the PIN is accepted.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                doShare();
                break;
            case R.id.action_search:
                switchSearch();
                break;
            case R.id.action_sort:
                showSort();
                break;
            case R.id.action_delete:
                doDelete();
                break;
            case R.id.action_filter:
                showFilter();
                break;
            case R.id.action_pin:
                doPIN(PinFragment.CHANGE_PIN);
                break;
            case R.id.action_apps:
                doApps();
                break;
            case R.id.action_saveToFile:
                doPIN(PinFragment.EXPORT_FILE);
                break;
            case R.id.action_loadFromFile:
                doPIN(PinFragment.IMPORT_FILE);
                break;
            case R.id.action_disclaimer:
                showDisclaimer();
                break;
            case R.id.action_adsfree:
                showDialog(ADSFREE_DIALOG);
                break;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * SHOW opens the tapped record. SELECT toggles the row in the selection and updates the
     * toolbar and fab.
     */
    @Override
    public void onMainFragmentInteraction(Integer id, int doAction) {
        switch (doAction) {
            case SHOW:
                sSelectedBrandId = id;
                doActionView(id);
                break;
            case SELECT: //выделение бренда в списке
                if (sSelectedBrandIds.contains(id)) {
                    // id is an Integer, so this calls remove(Object) and drops that value, not the
                    // element at that position.
                    sSelectedBrandIds.remove(id);
                } else {
                    sSelectedBrandIds.add(id);
                    Log.d("TAG", "selected brand id " + id);
                }
                // Sorting after each toggle keeps positions ascending. For example, checking 5 and
                // then 2 gives [2, 5].
                Collections.sort(sSelectedBrandIds);
                if (sSelectedBrandIds.isEmpty()) {
                    isBrandSelected = false;
                    changeToolbar(MAIN_MODE);
                    // Swapping is offered only in date order. There, exactly two checked rows show
                    // an enabled swap button, and one or three or more show it disabled. In other
                    // orders the fab is just disabled while rows are checked.
                    if ((sortType == SORT_DATE)) {
                        showSwap(false, false);
                    } else {
                        fab.setEnabled(true);
                    }
                } else {
                    isBrandSelected = true;
                    changeToolbar(SELECT_MODE);
                    if ((sortType == SORT_DATE)) {
                        if (sSelectedBrandIds.size() == 2)
                            showSwap(true, true);
                        else {
                            showSwap(true, false);
                        }
                    } else {
                        fab.setEnabled(false);
                    }
                }
                break;
        }
    }


    /**
     * Any PIN callback counts as a successful login. IMPORT_FILE and EXPORT_FILE then run the file
     * operation, and every mode ends by removing the PIN fragment through onBack.
     */
    @Override
    public void onPinFragmentInteraction(int action) {
        isLogged = true;

        switch (action) {
            case PinFragment.IMPORT_FILE: {
                //import from file
                doLoadFromFile();
                break;
            }
            case PinFragment.EXPORT_FILE: {
                //export to file
                doSaveToFile();
                break;
            }
        }

        onBack();
    }


    /**
     * The card fragment sends nothing that needs handling here.
     */
    @Override
    public void onCardFragmentInteraction(Uri uri) {
        //do nothing
    }


    @Override
    public void onSingleFragmentInteraction(Uri uri) {
        //do nothing
    }

    /**
     * Opens the card view for a record that the list fragment passes with its barcode.
     */
    @Override
    public void onMainFragmentInteraction(Brand brand, BarCodeDrawable barCode) {
        showCard(brand, barCode);
    }

    /**
     * Static and free of UI calls, because TaskLoadDB runs it on a worker thread. It rebuilds the
     * parallel lists from the table, then rebuilds sBrandLab with the current sort settings.
     */
    public static void loadDB() {
        // Clearing first keeps a repeated load from adding each row twice.
        for (List<?> list : Arrays.asList(s_id, sNames, sSites, sLogins, sPasswords, sIsTemplates,
                sIsFavorites, sIsPrivates, sCardNumbers, sAddInfos)) list.clear();
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // SQLite table names ignore case, so "easyTable" here is the same table as "easytable" in
        // the writes.
        Cursor c = database.query("easyTable", null, null, null, null, null, null);

        //добавляем данные в списки
        if (c.moveToFirst()) {
            // Column positions are looked up once, inside the non-empty branch, because an empty
            // table skips the loop.
            int ID_ColIndex = c.getColumnIndex("id");
            int Name_ColIndex = c.getColumnIndex("name");
            int Site_ColIndex = c.getColumnIndex("site");
            int Login_ColIndex = c.getColumnIndex("login");
            int Password_ColIndex = c.getColumnIndex("password");
            int IsTemplate_ColIndex = c.getColumnIndex("istemplate");
            int IsFavorite_ColIndex = c.getColumnIndex("isfavorite");
            int IsPrivate_ColIndex = c.getColumnIndex("isprivate");
            int CardNumber_ColIndex = c.getColumnIndex("cardnumber");
            int AddInfo_ColIndex = c.getColumnIndex("addinfo");

            do {
                s_id.add(c.getString(ID_ColIndex));
                sNames.add(c.getString(Name_ColIndex));
                sSites.add(c.getString(Site_ColIndex));
                sLogins.add(c.getString(Login_ColIndex));
                sPasswords.add(c.getString(Password_ColIndex));
                // Flag columns hold text, and only the exact text "true" becomes true.
                sIsTemplates.add(Boolean.valueOf(c.getString(IsTemplate_ColIndex)
                                                  .equals("true")));
                sIsFavorites.add(Boolean.valueOf(c.getString(IsFavorite_ColIndex)
                        .equals("true")));
                sIsPrivates.add(Boolean.valueOf(c.getString(IsPrivate_ColIndex)
                                                  .equals("true")));
                sCardNumbers.add(c.getString(CardNumber_ColIndex));
                sAddInfos.add(c.getString(AddInfo_ColIndex));
            } while (c.moveToNext());
        }
        c.close();

        Log.d("TAG", database.getPath());

        dbHelper.close();

        // Built only after all ten lists are filled, with the sort type and direction in effect at
        // that moment.
        sBrandLab = new BrandLab(sortType, isAscending);
    }

    /**
     * Inserts a new row from the form fields of mSingleFragment, so the form opened by doActionAdd
     * must still be attached. It then adds the row to sBrandLab and refreshes the list.
     */
    public void saveDB() {
        ContentValues values = new ContentValues();

        //проверка названия - если такое уже есть добавлять числовой модификатор
        String tName = checkName(mSingleFragment
                                           .mEditTextName
                                           .getText().toString().trim());

        // The name is made unique by checkName, and name, site and login are trimmed.
        String tSite = mSingleFragment
                .mEditTextSite
                .getText().toString().trim();

        String tLogin = mSingleFragment
                .mEditTextLogin
                .getText().toString().trim();

        // The password is stored exactly as typed, without trimming.
        String tPassword = mSingleFragment
                .mEditTextPassword
                .getText().toString();

        String tIsTemplate =  Boolean.toString(mSingleFragment.mIsTemplate);

        String tIsFavorite =  Boolean.toString(mSingleFragment.mIsFavorite);

        String tIsPrivate =  Boolean.toString(mSingleFragment.mIsPrivate);

        String tCardNumber = mSingleFragment.mEditTextCardNumber
                .getText().toString();

        // The card number is never stored empty: the text "-1" is saved in its place.
        if (tCardNumber.equals("")) tCardNumber = "-1";

        String tAddInfo = mSingleFragment.mEditTextAddInfo
                .getText().toString();

        values.put("name", tName);
        values.put("site", tSite);
        values.put("login", tLogin);
        values.put("password", tPassword);
        values.put("istemplate", tIsTemplate);
        values.put("isfavorite", tIsFavorite);
        values.put("isprivate", tIsPrivate);
        values.put("cardnumber", tCardNumber);
        values.put("addinfo", tAddInfo);

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed, and that value
        // is passed on to updateList.
        long rowID = database.insert("easytable", null, values);

        Log.d("TAG", "string " + Long.toString(rowID) + "added to db");

        dbHelper.close();

        // With the filter on, doFilter rebuilds the favourites from the updated list. Otherwise
        // the whole list is shown.
        sBrandLab.updateList(values, rowID);

        //обновление главного экрана
        if (isFilterActive) mMainFragment.doFilter();
        else mMainFragment.updateRecyclerView(sBrandLab.getBrands());
    }

    /**
     * Inserts a record built outside the form, which is how doLoadFromFile imports each line. The
     * name still goes through checkName.
     */
    public void saveDB(Brand brand) {
        ContentValues values = new ContentValues();

        //проверка названия - если такое уже есть добавлять числовой модификатор
        String tName = checkName( brand.getBrandName());

        // Only the name is normalised here. The other values are taken from the Brand as they are.
        String tSite = brand.getBrandSite();

        String tLogin = brand.getBrandLogin();

        String tPassword = brand.getBrandPassword();

        String tIsTemplate = Boolean.toString(brand.isBrandTemplate());

        String tIsFavorite = Boolean.toString(brand.isBrandFavorite());

        String tIsPrivate = Boolean.toString(brand.isBrandPrivate());

        String tCardNumber = brand.getBrandCardNumber();

        if (tCardNumber.equals("")) tCardNumber = "-1";

        String tAddInfo = brand.getBrandAddInfo();

        values.put("name", tName);
        values.put("site", tSite);
        values.put("login", tLogin);
        values.put("password", tPassword);
        values.put("istemplate", tIsTemplate);
        values.put("isfavorite", tIsFavorite);
        values.put("isprivate", tIsPrivate);
        values.put("cardnumber", tCardNumber);
        values.put("addinfo", tAddInfo);

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long rowID = database.insert("easytable", null, values);
        Log.d("TAG", "string " + Long.toString(rowID) + "added to db");

        // The Brand takes the new row id as its _id. This is the id that deleteFromDB and
        // replaceDB later use in the table.
        brand.set_id(Long.toString(rowID));

        dbHelper.close();

        sBrandLab.updateList(values, rowID);

        //обновление главного экрана
        if (isFilterActive) {
            // The new record is appended to the favourites and only that list is resorted, instead
            // of rebuilding it with doFilter.
            if (brand.isBrandFavorite()) {
                sFavoriteBrands.add(brand);
                BrandLab.sortBrands(sFavoriteBrands, sortType, isAscending);
            }
            mMainFragment.updateRecyclerView(sFavoriteBrands);
        }
        else mMainFragment.updateRecyclerView(sBrandLab.getBrands());
    }

    /**
     * Overwrites every column of row id_old with the current form fields. Unlike saveDB, the name
     * skips checkName, so it may match another record's name.
     */
    public void updateDB(String id_old) {
        ContentValues values = new ContentValues();

        String tName = (mSingleFragment
                                      .mEditTextName
                                      .getText().toString().trim());

        String tSite = mSingleFragment
                .mEditTextSite
                .getText().toString().trim();

        String tLogin = mSingleFragment
                .mEditTextLogin
                .getText().toString().trim();

        String tPassword = mSingleFragment
                .mEditTextPassword
                .getText().toString();

        String tIsTemplate = Boolean.toString(mSingleFragment.mIsTemplate);

        String tIsFavorite = Boolean.toString(mSingleFragment.mIsFavorite);

        String tIsPrivate = Boolean.toString(mSingleFragment.mIsPrivate);

        String tCardNumber = mSingleFragment.mEditTextCardNumber
                .getText().toString();

        if (tCardNumber.equals("")) tCardNumber = "-1";

        String tAddInfo = mSingleFragment.mEditTextAddInfo
                .getText().toString();

        values.put("name", tName);
        values.put("site", tSite);
        values.put("login", tLogin);
        values.put("password", tPassword);
        values.put("istemplate", tIsTemplate);
        values.put("isfavorite", tIsFavorite);
        values.put("isprivate", tIsPrivate);
        values.put("cardnumber", tCardNumber);
        values.put("addinfo", tAddInfo);

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.update("easytable", values, "id=?", new String[]{id_old});
        dbHelper.close();

        // -1L is passed as the row id on this update path, while the insert paths pass the new row
        // id.
        sBrandLab.updateList(values, -1L);

        //обновление главного экрана
        if (isFilterActive) {
            // doFilter already shows the rebuilt favourites, and the next call shows the same list
            // again.
            doFilter();
            mMainFragment.updateRecyclerView(sFavoriteBrands);
        } else mMainFragment.updateRecyclerView(sBrandLab.getBrands());
    }

    /**
     * Writes one flag column for one row. For example, field "isfavorite" with value true stores
     * "true" in row id_old. It does not touch sBrandLab or the list on screen.
     */
    public static void updateDB(String id_old, String field, boolean value) {
        ContentValues values = new ContentValues();

        values.put(field, Boolean.toString(value));

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.update("easytable", values, "id=?", new String[]{id_old});
        dbHelper.close();
    }


    /**
     * Deletes the record at list position id. The position is turned into the row id, the row is
     * deleted, and sBrandLab is then shrunk.
     */
    public void deleteFromDB(int id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String _id = sBrandLab.getBrands().get(id).get_id();
        Log.d("TAG", "deleting id " + _id + " ;id " + id);
        // The row id text is joined straight into the where clause, "id=" followed by the _id.
        database.delete("easytable", "id=" + _id, null);
        dbHelper.close();

        // The row id has to be read before downgradeList, because after that the positions no
        // longer point to the same records.
        sBrandLab.downgradeList(id);

        //если удаляется текущий вернуться на уровень назад
        if (mFragmentManager.getFragments().size() == 2) {
            // Two fragments means the deleted record is open in the second one, so that screen is
            // closed.
            onBack();
        }

        if (isFilterActive) doFilter();
        else mMainFragment.updateRecyclerView(sBrandLab.getBrands());

        showSwap(false, false);
    }

    /**
     * Deletes every checked row, then clears the selection and returns to the main toolbar.
     */
    public void deleteFromDB(List<Integer> ids) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // All row ids are read from the unchanged list. For example, with positions [1, 3], both
        // lookups happen before downgradeList removes anything.
        for (int id : ids) {
            String _id = sBrandLab.getBrands().get(id).get_id();
            Log.d("TAG", "deleting _id " + _id + " ;id " + id);
            database.delete("easytable", "id=" + _id, null);
        }


        sBrandLab.downgradeList(ids);
        dbHelper.close();


        changeToolbar(MAIN_MODE);
        sSelectedBrandIds.clear();
        MainActivityFragment.showCheckBoxes(false);

        if (isFilterActive) doFilter();
        else mMainFragment.updateRecyclerView(sBrandLab.getBrands());

        showSwap(false, false);
    }


    /**
     * Writes both records with an explicit id. replace is INSERT OR REPLACE, so each write
     * overwrites the row that already has that id.
     */
    public void replaceDB(Brand old, Brand replacement) {
        //старая запись
        ContentValues valuesOld = new ContentValues();

        // doActionSwap has already exchanged the two _id values, so each record's content lands in
        // the other's row.
        valuesOld.put("id", old.get_id());
        valuesOld.put("name", old.getBrandName());
        valuesOld.put("site", old.getBrandSite());
        valuesOld.put("login", old.getBrandLogin());
        valuesOld.put("password", old.getBrandPassword());
        valuesOld.put("istemplate", Boolean.toString(old.isBrandTemplate()));
        valuesOld.put("isfavorite", Boolean.toString(old.isBrandFavorite()));
        valuesOld.put("isprivate", Boolean.toString(old.isBrandPrivate()));
        valuesOld.put("cardnumber", old.getBrandCardNumber());
        valuesOld.put("addinfo", old.getBrandAddInfo());


        ContentValues valuesReplace = new ContentValues();

        valuesReplace.put("id", replacement.get_id());
        valuesReplace.put("name", replacement.getBrandName());
        valuesReplace.put("site", replacement.getBrandSite());
        valuesReplace.put("login", replacement.getBrandLogin());
        valuesReplace.put("password", replacement.getBrandPassword());
        valuesReplace.put("istemplate", Boolean.toString(replacement.isBrandTemplate()));
        valuesReplace.put("isfavorite", Boolean.toString(replacement.isBrandFavorite()));
        valuesReplace.put("isprivate", Boolean.toString(replacement.isBrandPrivate()));
        valuesReplace.put("cardnumber", replacement.getBrandCardNumber());
        valuesReplace.put("addinfo", replacement.getBrandAddInfo());


        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.replace("easytable", null, valuesOld);
        database.replace("easytable", null, valuesReplace);
        dbHelper.close();
    }


    /**
     * -1 asks SingleFragment for an empty form. The next fab tap (ACTION_ADD) saves it through
     * saveDB.
     */
    void doActionAdd() {
        mAction = ACTION_ADD;

        mSingleFragment = SingleFragment.newInstance(-1);
        // The form is added on top of the list, at fragment index 1, which onBack later removes.
        mFragmentManager
                .beginTransaction()
                .add(R.id.fragment, mSingleFragment)
                .commit();

        fab.setImageLevel(LEVEL_SAVE);
        changeToolbar(EDIT_MODE);
        showBack();
    }

    /**
     * Reuses the fragment opened by doActionView and turns it into a form. The next fab tap saves
     * it through updateDB.
     */
    void doActionEdit() {
        mAction = ACTION_EDIT;
        mSingleFragment.showEditMode();
        fab.setImageLevel(LEVEL_SAVE);
        showBack();
    }

    /**
     * Opens record id read-only. onMainFragmentInteraction has already stored id in
     * sSelectedBrandId, which the VIEW_MODE title reads.
     */
    void doActionView(int id) {
        mAction = ACTION_VIEW;

        mSingleFragment = SingleFragment.newInstance(id);

        //запускаем второй экран с инфой о сайте
        mFragmentManager
                .beginTransaction()
                .add(R.id.fragment, mSingleFragment)
                .commit();

        // The fab now offers editing. It is re-enabled here because search mode leaves it
        // disabled.
        fab.setImageLevel(LEVEL_EDIT);
        if (isSearchActive) fab.setEnabled(true);
        showBack();
        changeToolbar(VIEW_MODE);
    }

    /**
     * The save must come before onBack, because onBack removes the fragment whose fields saveDB
     * reads.
     */
    void doActionSaveNew() {
        saveDB();
        onBack();


    }

    void doActionSaveOld() {
        // The list position of the open record gives the row id to update.
        String id_old = sBrandLab.getBrands().get(sSelectedBrandId).get_id();
        updateDB(id_old);
        onBack();
    }

    /**
     * Exchanges two checked records. Their row ids and list indices are swapped, the rows
     * rewritten, and the list resorted with the current settings. For example, rows "10" and "14"
     * end up holding each other's content.
     */
    void doActionSwap() {
        Brand selectedBrandFirst = sBrandLab.getBrands().get(sSelectedBrandIds.get(0));
        Brand selectedBrandSecond = sBrandLab.getBrands().get(sSelectedBrandIds.get(1));

        selectedBrandFirst.setBrandSelected(false);
        selectedBrandSecond.setBrandSelected(false);

        String tempID = selectedBrandSecond.get_id();
        selectedBrandSecond.set_id(selectedBrandFirst.get_id());
        selectedBrandFirst.set_id(tempID);

        // replaceDB must run after the _id exchange, since it writes each record under the id it
        // now carries.
        replaceDB(selectedBrandFirst, selectedBrandSecond); //обмен данными в БД

        int tempIndexInList = selectedBrandSecond.getId();
        selectedBrandSecond.setId(selectedBrandFirst.getId());
        selectedBrandFirst.setId(tempIndexInList);

        sSelectedBrandIds.clear();
        MainActivityFragment.showCheckBoxes(false);

        isBrandSelected = false;
        changeToolbar(MAIN_MODE);
        showSwap(false, false);
        // The list is resorted only after each Brand has been given the other's index.
        BrandLab.sortBrands(sBrandLab.getBrands(), sortType, isAscending);

        if (isFilterActive) doFilter();
        else mMainFragment.updateRecyclerView(sBrandLab.getBrands());
    }


    void doDelete() {
        showDialog(DELETE_DIALOG); //удаление показывается как диалог
    }

    /**
     * Builds each dialog the first time its id is passed to showDialog. Activity then reuses that
     * dialog, so the views and listeners created here are made once per id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DISCLAIMER_DIALOG) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.disclaimer_title);
            adb.setMessage(R.string.disclaimer_subject); //сообщение
            adb.setPositiveButton(R.string.disclaimer_ok, null);
            return adb.create();
        }
        if (id == DELETE_DIALOG) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.alert_delete_title);
            adb.setMessage(R.string.alert_delete_message);
            adb.setPositiveButton(R.string.alert_delete_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A record opened in view mode and a checked selection are both handled.
                    // Either one, or both, may be deleted by one confirmation.
                    if (sSelectedBrandId > -1) {
                        deleteFromDB(sSelectedBrandId);
                    }

                    if (!sSelectedBrandIds.isEmpty()) deleteFromDB(sSelectedBrandIds);
                }
            });
            adb.setNegativeButton(R.string.alert_delete_no, null);
            return adb.create();
        }
        if (id == TEMPLATE_DIALOG) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setIcon(R.drawable.codelock);
            adb.setTitle(R.string.alert_template_title);
            adb.setMessage(R.string.alert_template_message);
            adb.setNeutralButton(R.string.alert_template_confirm, null);
            return adb.create();
        }
        if (id == APPS_DIALOG) {
            CharSequence[] items = {getResources().getString(R.string.alert_apps_bubbles),
                    getResources().getString(R.string.alert_apps_minesweeper)};
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.alert_apps_title);
            adb.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The chosen row index picks the store page that opens.
                    String url = "";
                    switch (item) {
                        case 0:
                            url = "market://details?id=com.dortavo.antistress";
                            break;
                        case 1:
                            url = "market://details?id=com.dortavo.miner";
                            break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            adb.setNegativeButton(R.string.alert_apps_cancel, null);
            return adb.create();
        }

        if (id == CHEAT_DIALOG) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.alert_cheat_title);

            // The inflated layout is captured by the button listener, which reads the code field
            // when OK is tapped.
            LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.cheat_dialog, null);
            adb.setView(view);

            adb.setPositiveButton(R.string.alert_cheat_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditText editText = (EditText) view.findViewById(R.id.cheat_editText);
                    String input = editText.getText().toString();
                    String cheatCode = getResources().getString(R.string.cheat_code);
                    // Only input equal to the R.string.cheat_code resource switches the app to the
                    // ad-free state.
                    if (input.equals(cheatCode)) {
                        boughtPremium();
                    }
                }
            });
            return adb.create();
        }

        if (id == ADSFREE_DIALOG) {
            // The list has a single entry, which opens one store page.
            CharSequence[] items = { getResources().getString(R.string.alert_apps_easypasspro)};
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(R.string.alert_adsfree_title);
            adb.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String url = "";
                    switch (item) {
                        case 0:
                            url = "market://details?id=com.dortavo.easypasspro";
                            break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            adb.setNegativeButton(R.string.alert_apps_cancel, null);
            return adb.create();
        }
        return super.onCreateDialog(id);
    }


    //переключение FAB в режим обмена местами выбранных брендов и обратно
    void showSwap(boolean enable, boolean enableFab) {
        // Enabling shows the swap icon. enableFab decides whether it can be tapped, which
        // onMainFragmentInteraction sets only when exactly two rows are checked. Disabling
        // restores the add button.
        if (enable) {
            mAction = ACTION_SWAP;
            fab.setImageLevel(LEVEL_SWAP);
            fab.setEnabled(enableFab);
        } else {
            mAction = NO_ACTION;
            fab.setImageLevel(LEVEL_ADD);
            fab.setEnabled(true);
        }
    }

    //закрывает второй фрагмент и возвращает главный экран
    void onBack() {
        // Assumes a second fragment is attached at index 1. It removes it and restores the fab and
        // the toolbar for the underlying screen.
        Fragment fragment = mFragmentManager.getFragments().get(1);
        mFragmentManager.beginTransaction().remove(fragment).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mAction = NO_ACTION;

        fab.setImageLevel(LEVEL_ADD);
        fab.setVisibility(View.VISIBLE);


        if (isSearchActive) {
            // If every search result was deleted, search is closed. Otherwise the search is run
            // again, so edits show up in the results.
            if (sFoundBrands.size() == 0) {
                //если в ходе поиска все удалено - осуществляем выход
                switchSearch();
            }
            else {
                fab.setEnabled(false);
                changeToolbar(SEARCH_MODE);

                doSearch(mSearchString);
            }
        } else {
            fab.setEnabled(true);
            changeToolbar(MAIN_MODE);
        }

        // Resetting to -1 stops the delete dialog from treating a closed record as still open.
        sSelectedBrandId = -1; //обнуляем выбранный бренд

        hideSoftInput();
    }

    void showBack() {
        // Each call sets a new navigation listener, and a tap on it closes the second fragment
        // through onBack.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    //отвечает также за текст на toolbar
    void changeToolbar(int phase) {
        // Relies on mMenu from onCreateOptionsMenu. VIEW_MODE and CARD_MODE read sSelectedBrandId,
        // and PIN_MODE hides every item but keeps the current title.
        switch (phase) {
            case SEARCH_MODE:
                mMenu.findItem(R.id.action_search).setVisible(true);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(null);
                mToolbar.setTitle(R.string.toolbar_matches_empty);

                break;
            case MAIN_MODE:
                mMenu.findItem(R.id.action_search).setVisible(true);
                mMenu.findItem(R.id.action_sort).setVisible(true);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_filter).setVisible(true);
                mMenu.findItem(R.id.action_saveToFile).setVisible(true);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(true);
                mMenu.findItem(R.id.action_pin).setVisible(true);


                mToolbar.setLogo(R.drawable.logo);
                mToolbar.setTitle(R.string.app_name);

                break;
            case EDIT_MODE:
                mMenu.findItem(R.id.action_search).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(null);
                mToolbar.setTitle(R.string.toolbar_new_brand);

                break;
            case SELECT_MODE:
                mMenu.findItem(R.id.action_search).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(true);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(null);
                // The title shows how many rows are checked, for example 3 rows in the
                // toolbar_selected format.
                mToolbar.setTitle(getString(R.string.toolbar_selected,
                        sSelectedBrandIds.size()));
                break;
            case VIEW_MODE:
                mMenu.findItem(R.id.action_search).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(true);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(null);
                mToolbar.setTitle(sBrandLab.getBrands().get(sSelectedBrandId).getBrandName());
                break;
            case CARD_MODE:
                mMenu.findItem(R.id.action_search).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(null);
                mToolbar.setTitle(sBrandLab.getBrands().get(sSelectedBrandId).getBrandName());
                break;
            case PIN_MODE:
                mMenu.findItem(R.id.action_search).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(R.drawable.logo);
                break;
        }
    }

    /**
     * Card variant that takes the title from the given Brand, since showCard does not set
     * sSelectedBrandId.
     */
    void changeToolbar(int phase, Brand brand) {
        switch (phase) {
            case CARD_MODE:
                mMenu.findItem(R.id.action_search).setVisible(false);
                mMenu.findItem(R.id.action_sort).setVisible(false);
                mMenu.findItem(R.id.action_delete).setVisible(false);
                mMenu.findItem(R.id.action_filter).setVisible(false);
                mMenu.findItem(R.id.action_saveToFile).setVisible(false);
                mMenu.findItem(R.id.action_loadFromFile).setVisible(false);
                mMenu.findItem(R.id.action_pin).setVisible(false);

                mToolbar.setLogo(null);
                mToolbar.setTitle(brand.getBrandName());
                break;
        }
    }


    void switchSearch() {
        // XOR with true flips the flag, and the fab stays disabled while search is on.
        isSearchActive ^= true;
        fab.setEnabled(!isSearchActive);

        EditText inputSearch =(EditText) findViewById(R.id.search_input);

        if (isSearchActive) {
            if (sFoundBrands == null) sFoundBrands = new ArrayList<>();
            changeToolbar(SEARCH_MODE);

            inputSearch.setVisibility(View.VISIBLE);

            //запускаем обработчик ввода
            if (mTextWatcher == null) {
                // Input is upper-cased before searching, and doSearch upper-cases the record
                // fields too, so matching ignores case.
                mTextWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mSearchString = s.toString().toUpperCase();
                        doSearch(mSearchString);
                    }
                };
            }

            inputSearch.addTextChangedListener(mTextWatcher);
        } else {
            inputSearch.setVisibility(View.GONE);
            // The watcher is still attached here, so clearing the text runs one last doSearch with
            // "", which shows the full (or favourites) list. MAIN_MODE then resets the title.
            inputSearch.setText(""); //для следующего захода в поиск
            inputSearch.removeTextChangedListener(mTextWatcher);
            // Set to null so the next activation creates a new watcher.
            mTextWatcher = null;
            changeToolbar(MAIN_MODE);

            hideSoftInput();
        }
    }

    /**
     * Expects searchString already upper-cased. It searches the favourites when the filter is on
     * and the full list otherwise, and shows the matches with their count as the title.
     */
    void doSearch(String searchString) {
        //обнулить и заполнить
        sFoundBrands.clear();

        List<Brand> foundBrands;

        if (isFilterActive) foundBrands = sFavoriteBrands;
        else foundBrands = sBrandLab.getBrands();

        //поиск по названию, сайту и логину
        for (Brand b : foundBrands) {
            // The else-if chain adds each record at most once, even when name, site and login all
            // match. An empty string matches every record.
            if (b.getBrandName().toUpperCase().contains(searchString)) sFoundBrands.add(b);
            else if (b.getBrandSite().toUpperCase().contains(searchString)) sFoundBrands.add(b);
            else if (b.getBrandLogin().toUpperCase().contains(searchString)) sFoundBrands.add(b);
        }

        mMainFragment.updateRecyclerView(sFoundBrands);

        if (searchString.equals(""))
            mToolbar.setTitle(R.string.toolbar_matches_empty);
        else mToolbar.setTitle(getString(R.string.toolbar_matches, sFoundBrands.size()));
    }

    void showSort() {

        // The popup is anchored to the toolbar, and the current sort type's item starts checked.
        PopupMenu popupMenu = new PopupMenu(this, mToolbar);
        popupMenu.getMenuInflater().inflate(R.menu.sort, popupMenu.getMenu());
        popupMenu.getMenu().findItem(sortType).setChecked(true);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Tapping the item already checked flips the direction and the toolbar icon.
                // Choosing another item keeps the direction. For example, tapping "name" twice
                // sorts by name and then reverses it.
                if (item.isChecked()) {
                    isAscending = !isAscending;
                    if (isAscending) {
                        mMenu.findItem(R.id.action_sort).setIcon(R.drawable.sort_asc);
                    } else {
                        mMenu.findItem(R.id.action_sort).setIcon(R.drawable.sort_desc);
                    }
                }
                item.setChecked(true);
                sortType = item.getItemId();
                // The type and the direction are saved in two separate edits, so the next onCreate
                // restores both.
                sSharedPreferences.edit().putInt(SORT_TYPE, sortType).apply();
                sSharedPreferences.edit().putBoolean(SORT_DIRECTION, isAscending).apply();
                BrandLab.sortBrands(sBrandLab.getBrands(), sortType, isAscending);

                if (isFilterActive) doFilter();
                else mMainFragment.updateRecyclerView(sBrandLab.getBrands());

                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Toggles the favourites filter and its star icon. Turning it off shows the full list again.
     */
    void showFilter() {
        isFilterActive ^= true;
        if (isFilterActive) {
            mMenu.findItem(R.id.action_filter).setIcon(R.drawable.star_yellow);
            doFilter();
        } else {
            mMenu.findItem(R.id.action_filter).setIcon(R.drawable.star_grey);
            mMainFragment.updateRecyclerView(sBrandLab.getBrands());
        }
    }

    /**
     * Rebuilds the favourites from the full list in its current order, so they follow the active
     * sort.
     */
    void doFilter() {
        if (sFavoriteBrands == null) sFavoriteBrands = new ArrayList<>();
        sFavoriteBrands.clear();
        for (Brand b : sBrandLab.getBrands()) {
            if (b.isBrandFavorite()) sFavoriteBrands.add(b);
        }
        mMainFragment.updateRecyclerView(sFavoriteBrands);
    }

    //вывод информации в файл во внешней папке
    void doSaveToFile() {

        //проверка на наличие карты памяти
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.d("TAG", "SD-карта не доступна: "
                    + Environment.getExternalStorageState());
            return;
        }

        // A null folder means storage permission is missing. The request has already been shown,
        // and the export has to be started again after it is granted.
        File folder = createFolder();
        if (folder == null) return; //нет разрешения - запрос уже показан
        File sdFile = new File(folder, FILENAME_SD);

        try {
            // FileWriter replaces any earlier export instead of appending to it.
            BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));

            bw.write(encodeForFile());

            bw.close();
            // The media scan adds the new file to the media store, so other apps can list it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[] { sdFile.getAbsolutePath() }, null, null);

            Toast toast = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.toast_exportDone), Toast.LENGTH_SHORT);
            toast.show();

            Log.d("TAG", "Файл записан на SD: " + sdFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createFolder() {
        if (isStoragePermissionGranted()) {
            // mkdir creates only the last folder, directly under the storage root, and its result
            // is ignored.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + DIR_SD);
            if (!folder.exists()) {
                folder.mkdir();
            }
            return folder;
        }
        return null;
    }

    public boolean isStoragePermissionGranted() {
        // Before API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                // Request code 1001 is matched in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * For request 1001 it only shows a toast with the outcome. The export or import that asked for
     * permission is not resumed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 1001) {

            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_permission_granted), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_permission_declined), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }




    /**
     * Each record becomes one compact JSON object on its own line. If any record fails, the loop
     * stops and the text built so far is returned.
     */
    private String  encodeForFile() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Brand b : sBrandLab.getBrands()) { //array of brands
                StringWriter sw = new StringWriter();
                writeJsonStream(sw, b);
                String st = sw.toString();
                sb.append(st).append("\n"); //split brands with "\n"
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Writes one record as a single JSON object without the row id, so an import always creates
     * new rows. Flags are written as the strings "true" and "false", which readJSONFile expects.
     */
    public static void writeJsonStream(Writer out, Brand brand) throws IOException {
        // JsonWriter writes no line breaks without an indent and escapes those inside values, so
        // each object stays on one line of the file.
        JsonWriter writer = new JsonWriter(out);
        writer.beginObject();
        writer.name("name").value(brand.getBrandName());
        writer.name("site").value(brand.getBrandSite());
        writer.name("login").value(brand.getBrandLogin());
        writer.name("password").value(brand.getBrandPassword());
        writer.name("istemplate").value(Boolean.toString(brand.isBrandTemplate()));
        writer.name("isfavorite").value(Boolean.toString(brand.isBrandFavorite()));
        writer.name("isprivate").value(Boolean.toString(brand.isBrandPrivate()));
        writer.name("cardnumber").value(brand.getBrandCardNumber());
        writer.name("addinfo").value(brand.getBrandAddInfo());
        writer.endObject();
    }

    void doLoadFromFile() {
        //проверка на наличие карты памяти
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Log.d("TAG", "SD-карта не доступна: "
                    + Environment.getExternalStorageState());
            return;
        }

        //проверка разрешений
        if (!isStoragePermissionGranted()) return;

        // определяем путь к файлу
        File sdPath = Environment.getExternalStorageDirectory();

        // Builds the same <root>/easypass path that createFolder uses for export.
        sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);

        // читаем из файла

        // создаем BufferedReader для чтения из файла
        File file = new File(sdPath, FILENAME_SD);
        BufferedReader br;

        try {
            br = new BufferedReader(new FileReader(file));
            // читаем содержимое
            String str;
            // Each line is one record. A line that fails to parse is skipped with a stack trace,
            // and the following lines are still imported.
            while ((str = br.readLine()) != null) {

                //парсим JSON из строки и пишем его и БД
                try {
                    // saveDB(Brand) renames duplicates. For example, importing "Mail" when "Mail"
                    // already exists stores "Mail(1)".
                    saveDB(readJSONFile(str));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses one exported line into a new Brand that has no row id. Any missing key makes
     * getString throw JSONException.
     */
    public Brand readJSONFile(String serialized) throws IOException, JSONException {
        JSONObject jsonObject = new JSONObject(serialized);



        String name = jsonObject.getString("name");
        String site = jsonObject.getString("site");
        String login = jsonObject.getString("login");
        String password = jsonObject.getString("password");
        boolean isTemplate = jsonObject.getString("istemplate").equals("true");
        boolean isFavorite = jsonObject.getString("isfavorite").equals("true");
        boolean isPrivate = jsonObject.getString("isprivate").equals("true");
        String cardNumber = jsonObject.getString("cardnumber");
        String addInfo = jsonObject.getString("addinfo");

        Brand brand = new Brand();

        // The index is set to the current list size, which is the position of a new element
        // appended at the end.
        brand.setId(sBrandLab.getBrands().size());
        brand.setBrandName(name);
        brand.setBrandSite(site);
        brand.setBrandLogin(login);
        brand.setBrandPassword(password);
        brand.setBrandTemplate(isTemplate);
        brand.setBrandFavorite(isFavorite);
        brand.setBrandPrivate(isPrivate);
        brand.setBrandCardNumber(cardNumber);
        brand.setBrandAddInfo(addInfo);
        return brand;
    }

    void doApps() {
        showDialog(APPS_DIALOG); //список приложений показывается как диалог
    }


    /**
     * Adds a PIN screen in the given mode on top of the current screen and hides the fab until
     * onBack shows it again. Modes started from the menu switch the toolbar to PIN_MODE.
     */
    void doPIN(int mode) {
        switch(mode) {
            // These modes are started from onCreate before the menu exists. onCreateOptionsMenu
            // sets PIN_MODE for them.
            case PinFragment.NEW_PIN:
            case PinFragment.CHECK_PIN:
                //предложение установить пин или вход - toolbar не меняется
                break;
            case PinFragment.IMPORT_FILE:
                //import from file
                changeToolbar(PIN_MODE);
                break;
            case PinFragment.EXPORT_FILE:
                //export to file
                changeToolbar(PIN_MODE);
                break;
            case PinFragment.CHANGE_PIN:
                //change pin
                changeToolbar(PIN_MODE);
                break;
        }

        PinFragment fragment = PinFragment.newInstance(mode);
        mFragmentManager
                .beginTransaction()
                .add(R.id.fragment, fragment)
                .commit();

        fab.setVisibility(View.GONE);
    }

    void doShare(){
        //информация по диалогу
        String share_title = getResources().getString(R.string.share_title);
        // Sends fixed text from string resources through the system share chooser.
        String share_subject = getResources().getString(R.string.share_subject);
        String share_body = getResources().getString(R.string.share_body);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, share_subject);
        share.putExtra(Intent.EXTRA_TEXT, share_body);
        startActivity(Intent.createChooser(share, share_title));
    }


    void hideSoftInput() {
        //закрываем клавиатуру
        InputMethodManager imm;
        // Any view of the window gives the token needed to hide the keyboard, and the fab is used
        // for that.
        imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fab.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns a name that no record already has. An empty name becomes R.string.no_title, and a
     * numeric suffix in brackets is added or raised for as long as an exact match exists.
     */
    String checkName(String proposedName) {
        //проверка названия - если такое уже есть добавлять числовой модификатор

        if (proposedName.equals("")) {
            proposedName = getResources().
                    getString(R.string.no_title);
        }
        StringBuilder newProposedName = new StringBuilder(proposedName);
        // i marks where a suffix starts, right after the base name, and it never changes during
        // the loop.
        int i = newProposedName.length();
        boolean noMatch = false;
        // Each change of the candidate restarts the scan from the first record. For example, with
        // "Mail" and "Mail(1)" existing, "Mail" becomes "Mail(1)" and then "Mail(2)", which
        // matches nothing.
        while (!noMatch) {
            noMatch = true;
            int leng = newProposedName.length();
            for (Brand b : sBrandLab.getBrands()) {
                StringBuilder check = new StringBuilder(b.getBrandName());
                int checkLeng = check.length();
                if (check.length() >= leng) {
                    if (check.toString().equals(newProposedName.toString())) {
                        try {
                            //если после исходного имени нет номера в скобках - проверяем заново
                            if (check.charAt(i) != '(' || check.charAt(checkLeng - 1) != ')') {
                                // Setting noMatch to false and breaking restarts the whole scan.
                                noMatch = false;
                                break;
                            }
                            try {
                                // The text between the brackets is parsed and raised by one,
                                // replacing the old number in the candidate.
                                int num = Integer.parseInt(check.substring(i + 1, checkLeng - 1));
                                num++;
                                newProposedName.replace(i + 1, checkLeng - 1, Integer.toString(num));
                                noMatch = false;
                                break;
                            } catch (NumberFormatException n) {
                                //номер не читается - проверяем следующие бренды
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            //номера еще нет - добавляем
                            newProposedName.append("(1)");
                            // An exact match with no character at i means the candidate has no
                            // suffix yet, so "(1)" is appended.
                            noMatch = false;
                            break;
                        }
                    }
                }
            }
        }

        // The toast only appears when a suffix was added. Replacing an empty name with no_title
        // alone does not trigger it.
        if (!proposedName.equals(newProposedName.toString())) {
            Toast toast = Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.toast_nameChanged, newProposedName.toString()), Toast.LENGTH_LONG);
            toast.show();
        }

        return newProposedName.toString();
    }



    /**
     * Opens the card screen on top of the list, hides the fab, and sets the title from the Brand
     * it was given.
     */
    void showCard(Brand brand, BarCodeDrawable barCode) {
        CardFragment fragment = CardFragment.newInstance(brand, barCode);
        mFragmentManager
                .beginTransaction()
                .add(R.id.fragment, fragment)
                .commit();

        fab.setVisibility(View.GONE);
        changeToolbar(CARD_MODE, brand);
        showBack();
    }


    /**
     * Uses the manager stored in onCreate. The toast always shows the login-copied message,
     * whatever text was copied.
     */
    static void clipToBoard(String text, Context context) {
        sClipData = ClipData.newPlainText("text", text);
        sClipboardManager.setPrimaryClip(sClipData);
        Toast.makeText(context, R.string.toast_loginCopied, Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag is saved as soon as the dialog is shown, and the menu item can show it again later.
     */
    void showDisclaimer() {
        showDialog(DISCLAIMER_DIALOG);
        sSharedPreferences.edit().putBoolean(SharedPrefDisclaimerShown, true).apply();
    }

    /**
     * Static nested task, so it holds no reference to the activity. It runs loadDB on a worker
     * thread, then gives the loaded list to the fragment on the main thread.
     */
    private static class TaskLoadDB extends AsyncTask<Void, Void, Void> {
        long startTime, endTime;
        MainActivityFragment mMainActivityFragment;
        TaskLoadDB(MainActivityFragment fragment) {
            mMainActivityFragment = fragment;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG", "DB loading has begun.");
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mMainActivityFragment.updateRecyclerView(sBrandLab.getBrands());
            // The fragment reference is dropped once the list has been delivered.
            mMainActivityFragment = null;
            Log.d("TAG", "cp2: sBrandLab.size" + sBrandLab.getBrands().size());
            endTime = System.currentTimeMillis() - startTime;
            Log.d("TAG", "DB loading has finished at " + endTime + " ms.");
        }
    }

    /**
     * Initialises the ads library on a worker thread, then loads an ad into the view on the main
     * thread.
     */
    private static class TaskLoadAds extends AsyncTask<Void, Void, Void> {
        long startTime, endTime;
        Context mContext;
        AdView mAdView;
        TaskLoadAds(Context context, AdView adView) {
            mContext = context;
            mAdView = adView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("TAG", "Ads loading has begun.");
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... params) {
            MobileAds.initialize(mContext, mContext.getResources().getString(R.string.admob_app_id));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            // Both references are dropped after the request, so the finished task keeps neither
            // the context nor the view.
            mContext = null;
            mAdView = null;
            endTime = System.currentTimeMillis() - startTime;
            Log.d("TAG", "Ads loading has finished at " + endTime + " ms.");
        }
    }

    /**
     * Saves the ad-free flag and removes the ad view from the app bar. From the next start,
     * onCreate no longer sets up ads.
     */
    private void boughtPremium() {
        sIsPremium = true;
        sSharedPreferences.edit().putBoolean(SharedPrefIsAdsFree, sIsPremium).apply();
        Toast.makeText(getApplicationContext(), getString(R.string.toast_adsfree_got_premium), Toast.LENGTH_LONG).show();
        mAppBarLayout.removeView(mAdView);
    }
}
