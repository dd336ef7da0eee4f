/*
 * Shows a list of brands in a RecyclerView and passes row taps and long presses to the hosting
 * activity through OnMainFragmentInteractionListener. The adapter wraps whichever list it is
 * handed: the full list from MainActivity.sBrandLab, the favorites, or the search results. Each
 * holder binds one Brand and writes favorite and private toggles back to both sBrandLab and
 * MainActivity.updateDB. Check-box mode is a static flag in MainActivity, read when holders are
 * created and again on every bind. showCheckBoxes flips that flag and redraws the shared static
 * adapter.
 */
package com.dortavo.easypass;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavo.easypass.barcodes.BarCodeDrawable;

import java.util.ArrayList;
import java.util.List;

public class MainActivityFragment extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Static so that the static showCheckBoxes can reach it. It holds the adapter last installed
     * by updateRecyclerView, so showCheckBoxes may only be called after onCreateView has set one.
     */
    private static BrandAdapter mAdapter;
    private OnMainFragmentInteractionListener mainFragmentListener;


    public MainActivityFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The first list shown is always the full brand list, with no filter or search applied.
        updateRecyclerView(MainActivity.sBrandLab.getBrands());

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; failing attach here surfaces the mistake before
        // any row is tapped.
        if (context instanceof OnMainFragmentInteractionListener) {
            mainFragmentListener = (OnMainFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMainFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to an activity it is no longer attached to.
        mainFragmentListener = null;
    }



    /**
     * Sets the global flag first, then notifies, so every visible row is rebound and bindBrand
     * reads the new value to show or hide its check box and cover.
     */
    public static void showCheckBoxes(boolean set){
        MainActivity.isCheckBoxesShown = set;
        mAdapter.notifyDataSetChanged();
    }


    //Данный код устарел
    public void updateRecyclerViewDepricated(List<Brand> brands) {

        // The adapter is built only once, so a different list passed on a later call is ignored
        // and the adapter keeps rendering its first list.
        if (mAdapter == null) {
            mAdapter = new BrandAdapter(brands);
            mRecyclerView.setAdapter(mAdapter);
        }
        else {
            mAdapter.notifyDataSetChanged();
        }

    }

    //Пересоздаёт адаптер с новым списком брендов
    public void updateRecyclerView(List<Brand> brands){
        // A fresh adapter lets the list switch between all, favorite and found brands. The adapter
        // stores the list reference, so later edits to that list appear after a notify.
        mAdapter = new BrandAdapter(brands);
        mRecyclerView.setAdapter(mAdapter);
    }





    private class BrandAdapter extends RecyclerView.Adapter<BrandHolder>{

        /**
         * Adapter positions index directly into this list, so its order is the display order.
         */
        private List<Brand> mBrands;


        BrandAdapter(List<Brand> brands){
            mBrands = brands;
        }


        @Override
        public BrandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.brands_item, parent, false);

            return new BrandHolder(view);
        }


        @Override
        public void onBindViewHolder(BrandHolder holder, int position) {
            Brand brand = mBrands.get(position);
            holder.bindBrand(brand);
        }


        @Override
        public int getItemCount() {
            return mBrands.size();
        }
    }






    private class BrandHolder extends RecyclerView.ViewHolder{

        /**
         * Set by bindBrand. The listeners made in the constructor read it at click time, so after
         * recycling they act on the brand currently bound.
         */
        private Brand mBrand;
        private RelativeLayout mRoot;
        private CheckBox mCheckBox;
        private TextView mTextViewBrandname, mTextViewSite, mTextViewLogin, mTextViewPassword;
        private ImageView mImageViewFavorite, mImageViewPrivate, mImageViewCard, mImageViewCopyLogin;
        private FrameLayout mCover;



        BrandHolder(View itemView){
            super(itemView);

            mRoot = (RelativeLayout) itemView.findViewById(R.id.brand_item_root);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.brand_item_checkBox);
            mTextViewBrandname = (TextView) itemView.findViewById(R.id.brands_item_textViewBrandname);
            mTextViewSite = (TextView) itemView.findViewById(R.id.brand_item_textView_site);
            mTextViewLogin = (TextView) itemView.findViewById(R.id.brand_item_textView_login);
            mTextViewPassword = (TextView) itemView.findViewById(R.id.brand_item_textView_password);
            mImageViewFavorite = (ImageView) itemView.findViewById(R.id.brand_item_imageView_favorite);
            mImageViewPrivate = (ImageView) itemView.findViewById(R.id.brand_item_imageView_private);
            mImageViewCard = (ImageView) itemView.findViewById(R.id.brand_item_imageView_card);
            mImageViewCopyLogin = (ImageView) itemView.findViewById(R.id.brand_item_imageView_copyLogin);
            mCover = (FrameLayout) itemView.findViewById(R.id.brand_item_cover);


            // In check-box mode the cover lies over the row, so a tap toggles selection instead of
            // opening the brand. SELECT is reported to the host before the local flag flips. If
            // the host's isBrandSelected is then false, check-box mode is turned off for all rows.
            mCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainFragmentListener.onMainFragmentInteraction(mBrand.getId(), OnMainFragmentInteractionListener.SELECT);
                    mBrand.setBrandSelected(!mBrand.isBrandSelected());
                    mCheckBox.setChecked(mBrand.isBrandSelected());
                    if (!MainActivity.isBrandSelected) showCheckBoxes(false);
                }
            });



            // An ordinary tap asks the host to show the brand with this id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainFragmentListener.onMainFragmentInteraction(mBrand.getId(), OnMainFragmentInteractionListener.SHOW);
                }
            });

            // A long press selects the brand and puts every row into check-box mode. Returning
            // true consumes the event, so the ordinary click does not also fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mainFragmentListener.onMainFragmentInteraction(mBrand.getId(), OnMainFragmentInteractionListener.SELECT);
                    mBrand.setBrandSelected(!mBrand.isBrandSelected());
                    showCheckBoxes(true);
                    return true;
                }
            });

            // The constructor runs only for newly created holders, so bindBrand repeats this
            // visibility logic for recycled ones.
            if (MainActivity.isCheckBoxesShown){
                mCheckBox.setVisibility(View.VISIBLE);
                mCover.setVisibility(View.VISIBLE);
            }
            else{
                mCheckBox.setVisibility(View.INVISIBLE);
                mCover.setVisibility(View.GONE);
                mCheckBox.setChecked(false);
            }


        }




        /**
         * Rebinds every listener on each call because they capture this brand. Recycled rows must
         * not act on the brand they showed before.
         */
        void bindBrand (final Brand brand){
            mBrand = brand;
            mTextViewBrandname.setText(brand.getBrandName());
            mTextViewBrandname.setSelected(true);
            mTextViewSite.setText(brand.getBrandSite());
            mTextViewLogin.setText(brand.getBrandLogin());

            //записываем пароль, либо шаблон, в зависимости от одного из двух вариантов
            if (brand.isBrandTemplate()){
                // Template entries get a lock icon and a label prefix. For example, "abc" becomes
                // the label, a space, then "abc", while an empty template stays "".
                mTextViewPassword.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.codelock), null, null, null);
                //если шаблон не пуст, добавляем перед ним подпись
                String text = !brand.getBrandPassword().equals("")
                        ? getResources().getString(R.string.singleFragment_textView_template) + " "
                        + brand.getBrandPassword()
                        : brand.getBrandPassword();
                mTextViewPassword.setText(text);
            }
            else {
                // Clearing the icon matters because a recycled holder may still carry the lock
                // from a template brand.
                mTextViewPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                mTextViewPassword.setText(brand.getBrandPassword());
            }

            // The check box reflects the selection flag stored on the brand itself, not the
            // widget's earlier state.
            mCheckBox.setChecked(brand.isBrandSelected());
            if (MainActivity.isCheckBoxesShown){
                mCheckBox.setVisibility(View.VISIBLE);
                mCover.setVisibility(View.VISIBLE);
            }
            else{
                mCheckBox.setVisibility(View.INVISIBLE);
                mCover.setVisibility(View.INVISIBLE);
            }


            //добавляем картинку-звездочку и обрабатываем ее нажатие
            if (brand.isBrandFavorite()){
                mImageViewFavorite.setImageResource(R.drawable.star_yellow);
                mImageViewFavorite.setSelected(true);
            }
            else{
                mImageViewFavorite.setImageResource(R.drawable.star_grey);
                mImageViewFavorite.setSelected(false);
            }

            // The icon's selected state serves as the current value: it is flipped, then written
            // to the brand at index brand.getId() in sBrandLab and to the "isfavorite" column in
            // the database.
            mImageViewFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imageView = (ImageView) view;

                    if (imageView.isSelected()){
                        imageView.setImageResource(R.drawable.star_grey);
                        mImageViewFavorite.setSelected(false);
                    }
                    else{
                        imageView.setImageResource(R.drawable.star_yellow);
                        mImageViewFavorite.setSelected(true);
                    }
                    MainActivity.sBrandLab.getBrands().get(brand.getId()).setBrandFavorite(imageView.isSelected());
                    MainActivity.updateDB(brand.get_id(), "isfavorite", imageView.isSelected());

                    // With the favorites filter on, the list is rebuilt so an unstarred brand
                    // drops out. If search is also active, the brand is removed from the found
                    // list, and that list replaces the adapter doFilter just installed.
                    if (MainActivity.isFilterActive){
                        doFilter();
                        if (MainActivity.isSearchActive) {
                            MainActivity.sFoundBrands.remove(brand);
                            updateRecyclerView(MainActivity.sFoundBrands);
                        }
                    }
                }
            });



            //добавляем изображение "глаза" и обрабатываем нажатие на него
            if (brand.isBrandPrivate()){
                mImageViewPrivate.setImageResource(R.drawable.eye_closed);
                mImageViewPrivate.setSelected(true);
                // Password input type masks the text while the brand is private.
                mTextViewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            else{
                mImageViewPrivate.setImageResource(R.drawable.eye_open);
                mImageViewPrivate.setSelected(false);
                mTextViewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            mImageViewPrivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView imageView = (ImageView) view;

                    if (imageView.isSelected()){
                        imageView.setImageResource(R.drawable.eye_open);
                        mImageViewPrivate.setSelected(false);
                        mTextViewPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    else{
                        imageView.setImageResource(R.drawable.eye_closed);
                        mImageViewPrivate.setSelected(true);
                        mTextViewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Same write-back as the favorite toggle: the brand at index getId() in
                    // sBrandLab and the "isprivate" database column.
                    MainActivity.sBrandLab.getBrands().get(brand.getId()).setBrandPrivate(imageView.isSelected());
                    MainActivity.updateDB(brand.get_id(), "isprivate", imageView.isSelected());
                }
            });


            mImageViewCopyLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Copies the login exactly as currently displayed in the row.
                    MainActivity.clipToBoard(mTextViewLogin.getText().toString(), getContext());
                }
            });


            //Добавляе изображение вкладки с картой, отрисовываем и упаковываем карту для ее последующего вызова на MainActivity
            String cardNumber = brand.getBrandCardNumber();

            // A card number of "-1" hides the card icon and clears its listener. The barcode is
            // drawn once per bind with the screen scale rounded up, so 2.5 gives 3, and is handed
            // to the host on tap.
            if (!cardNumber.equals("-1")){
                final BarCodeDrawable barCodeDrawable = new BarCodeDrawable(cardNumber, (int) Math.ceil(MainActivity.sScreenScale));
                mImageViewCard.setVisibility(View.VISIBLE);
                mImageViewCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainFragmentListener.onMainFragmentInteraction(brand, barCodeDrawable);
                    }
                });
            }
            else{
                mImageViewCard.setVisibility(View.INVISIBLE);
                mImageViewCard.setOnClickListener(null);
            }


            //задаем фон (1 или 2) в зависимости от номера/четности позиции в списке выведенных брендов
            int position = brand.getId();
            // Background parity starts from the brand id. With the filter on, the index in
            // sFavoriteBrands replaces it, and with search on, the index in sFoundBrands wins.
            // Example: filter on, no search, and the brand is the second favorite, so index 1 is
            // odd and background 2 is used. An index of -1 gives -1 % 2 == -1, which also selects
            // background 2.
            int searchPosition;
            if (MainActivity.isFilterActive) position = MainActivity.sFavoriteBrands.indexOf(brand);
            if (MainActivity.isSearchActive) searchPosition = MainActivity.sFoundBrands.indexOf(brand);
            else searchPosition = position;

            if (searchPosition % 2 == 0){
                mRoot.setBackgroundColor(getResources().getColor(R.color.brandBackground1));
            }
            else{
                mRoot.setBackgroundColor(getResources().getColor(R.color.brandBackground2));
            }
        }
    }






    /**
     * Reuses the same sFavoriteBrands object, clearing it in place. It copies favorites in
     * brand-lab order, then installs an adapter over that list.
     */
    void doFilter(){
        if (MainActivity.sFavoriteBrands == null) {
            MainActivity.sFavoriteBrands = new ArrayList<Brand>();
        }
        MainActivity.sFavoriteBrands.clear();

        for (Brand brand: MainActivity.sBrandLab.getBrands()){
            if (brand.isBrandFavorite()) MainActivity.sFavoriteBrands.add(brand);
        }

        updateRecyclerView(MainActivity.sFavoriteBrands);

    }




    /**
     * The Integer form carries a brand id with SHOW or SELECT. The other form carries a brand and
     * its prepared barcode.
     */
    interface OnMainFragmentInteractionListener {
        int SHOW = 0;
        int SELECT = 1;
        void onMainFragmentInteraction(Brand brand, BarCodeDrawable barCodeDrawable);
        void onMainFragmentInteraction(Integer position, int mode);
    }

}
