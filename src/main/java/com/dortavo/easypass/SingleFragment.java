/*
 * Shows one brand entry (name, site, login, password, optional card number with barcode, optional
 * extra info), either as a blank form for a new entry or as a locked view of an existing one.
 * onCreate reads the brand index from the arguments and sets the favorite, private and template
 * flags from the shared MainActivity.sBrandLab list, or uses defaults when the index is -1.
 * onCreateView binds the views, applies those flags, wires toggles and text watchers, then fills
 * and locks the fields for an existing brand. showEditMode unlocks them and needs onCreateView to
 * have run first, since it uses the bound view fields. The host activity must implement
 * OnSingleFragmentInteractionListener, which onAttach enforces.
 */
package com.dortavo.easypass;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortavo.easypass.barcodes.BarCodeDrawable;

public class SingleFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the brand index for onCreate to read back.
     */
    private static final String ARG_BRAND_ID = "brandId";
    private static final String ARG_MODE = "mode";

    EditText mEditTextName;
    EditText mEditTextSite;
    EditText mEditTextLogin;
    TextView mTextViewTemplate;
    TextInputLayout mTextInputLayoutPassword;
    EditText mEditTextPassword;
    ImageView mButtonFavorite;
    ImageView mButtonPrivate;
    CheckBox mCheckBoxTemplate;
    CheckBox mCheckBoxAddCard;
    EditText mEditTextCardNumber;
    LinearLayout mRootCardNumber;
    ImageView mImageCard;
    CheckBox mCheckBoxAddInfo;
    EditText mEditTextAddInfo;
    LinearLayout mRootAddInfo;
    ImageView mImageViewTemplate;

    /**
     * Current toggle state: onCreate sets it from the stored brand or the defaults, and the click
     * and check listeners flip it, so it tracks the user's choice rather than what is stored.
     */
    boolean mIsFavorite;
    boolean mIsPrivate;
    boolean mIsTemplate;

    /**
     * Position in sBrandLab.getBrands(), or -1 for a new entry; any value above -1 makes
     * onCreateView fill and lock the fields.
     */
    private int mBrandId;

    private OnSingleFragmentInteractionListener mListener;

    /**
     * Pass -1 for a new, empty entry or a list position for an existing brand; storing it in the
     * arguments lets the framework restore it when it re-creates the fragment.
     */
    public static SingleFragment newInstance(int brandId) {
        SingleFragment fragment = new SingleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BRAND_ID, brandId);
        fragment.setArguments(args);
        return fragment;
    }

    public SingleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mBrandId keeps its default 0, so the brand at position 0 is read
        // rather than the new-entry defaults.
        if (getArguments() != null) {
            mBrandId = getArguments().getInt(ARG_BRAND_ID);
        }


        // New entry: not a template, not a favorite, and private so the password starts masked.
        if (mBrandId == -1){
            mIsTemplate = false;
            mIsFavorite = false;
            mIsPrivate = true;
        }
        else {
            // The brand is fetched by list position, so mBrandId must still be a valid index here
            // or get() throws.
            mIsTemplate = MainActivity.sBrandLab.getBrands().get(mBrandId).isBrandTemplate();
            mIsFavorite = MainActivity.sBrandLab.getBrands().get(mBrandId).isBrandFavorite();
            mIsPrivate = MainActivity.sBrandLab.getBrands().get(mBrandId).isBrandPrivate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_single, container, false);

        mEditTextName = (EditText)v.findViewById(R.id.singleFragment_editText_name);
        mEditTextSite = (EditText)v.findViewById(R.id.singleFragment_editText_site);
        mEditTextLogin = (EditText)v.findViewById(R.id.singleFragment_editText_login);
        mTextViewTemplate = (TextView)v.findViewById(R.id.singleFragment_textView_template);
        mTextInputLayoutPassword = (TextInputLayout)v.findViewById(R.id.singleFragment_textInputLayout_password);
        mEditTextPassword = (EditText)v.findViewById(R.id.singleFragment_editText_password);
        mButtonFavorite = (ImageView)v.findViewById(R.id.singleFragment_toggleButton_favorite);
        mButtonPrivate = (ImageView)v.findViewById(R.id.singleFragment_toggleButton_private);
        mCheckBoxTemplate = (CheckBox)v.findViewById(R.id.singleFragment_checkBox_template);
        mImageViewTemplate = (ImageView)v.findViewById(R.id.singleFragment_imageView_template);
        mCheckBoxAddCard = (CheckBox)v.findViewById(R.id.singleFragment_checkBox_addCard);
        mEditTextCardNumber = (EditText)v.findViewById(R.id.singleFragment_editText_newCard);
        mRootCardNumber = (LinearLayout)v.findViewById(R.id.singleFragment_root_addCard);
        mImageCard = (ImageView)v.findViewById(R.id.singleFragment_image_card);
        mCheckBoxAddInfo = (CheckBox)v.findViewById(R.id.singleFragment_checkBox_addInfo);
        mEditTextAddInfo = (EditText)v.findViewById(R.id.singleFragment_editText_newInfo);
        mRootAddInfo = (LinearLayout)v.findViewById(R.id.singleFragment_root_addInfo);

        if (mIsFavorite) {
            mButtonFavorite.setImageResource(R.drawable.star_yellow);
        } else {
            mButtonFavorite.setImageResource(R.drawable.star_grey);
        }

        // Re-setting the text after changing the input type refreshes the displayed password
        if (mIsPrivate) {
            mButtonPrivate.setImageResource(R.drawable.eye_closed);
            // Adding TYPE_TEXT_VARIATION_PASSWORD masks the characters, while plain
            // TYPE_CLASS_TEXT shows them.
            mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditTextPassword.setText(mEditTextPassword.getText());
        } else {
            mButtonPrivate.setImageResource(R.drawable.eye_open);
            mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditTextPassword.setText(mEditTextPassword.getText());
        }

        mButtonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is picked from the state before the flip, so it shows the new state: a
                // favorite entry gets the grey star, then mIsFavorite becomes false.
                if (mIsFavorite) {
                    mButtonFavorite.setImageResource(R.drawable.star_grey);
                } else {
                    mButtonFavorite.setImageResource(R.drawable.star_yellow);
                }
                mIsFavorite = !mIsFavorite;
            }
        });

        mButtonPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the favorite toggle: when the entry is private, the password is
                // unmasked and the open eye is shown, then the flag flips to false.
                if (mIsPrivate) {
                    mButtonPrivate.setImageResource(R.drawable.eye_open);
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    mEditTextPassword.setText(mEditTextPassword.getText());
                } else {
                    mButtonPrivate.setImageResource(R.drawable.eye_closed);
                    mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditTextPassword.setText(mEditTextPassword.getText());
                }
                mIsPrivate = !mIsPrivate;
            }
        });

        // Checked before the listener below is attached, so this initial state fires no callback;
        // when the flag is false, the layout decides the hint's visibility.
        if (mIsTemplate){
            mCheckBoxTemplate.setChecked(true);
            mTextViewTemplate.setVisibility(View.VISIBLE);
        }

        mCheckBoxTemplate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsTemplate = isChecked;
                if(mIsTemplate){
                    mTextViewTemplate.setVisibility(View.VISIBLE);
                }
                else {
                    mTextViewTemplate.setVisibility(View.GONE);
                }
            }
        });

        mImageViewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the activity-managed dialog under MainActivity.TEMPLATE_DIALOG; the
                // activity builds and handles it.
                getActivity().showDialog(MainActivity.TEMPLATE_DIALOG);
            }
        });

        mCheckBoxAddCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mRootCardNumber.setVisibility(LinearLayout.VISIBLE);
                }
                else {
                    mRootCardNumber.setVisibility(LinearLayout.GONE);
                    // Clearing the number fires the card watcher below, which re-enables this box
                    // and redraws the barcode from the empty text.
                    mEditTextCardNumber.setText("");
                }
            }
        });

        mCheckBoxAddInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mRootAddInfo.setVisibility(LinearLayout.VISIBLE);
                }
                else {
                    mRootAddInfo.setVisibility(LinearLayout.GONE);
                    mEditTextAddInfo.setText("");
                }
            }
        });

        mEditTextCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // While the field holds non-blank text the box is locked, so the card row can't be
                // hidden with data in it; whitespace-only text counts as empty. The barcode is
                // redrawn on every change, empty text included.
                if (s.toString().trim().equals("")) {
                    mCheckBoxAddCard.setEnabled(true);
                }
                else {
                    mCheckBoxAddCard.setEnabled(false);
                }
                generateBarCode(s.toString());
            }
        });

        mEditTextAddInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same lock rule as the card field: the extra-info box can't be unchecked while
                // the info has non-blank text.
                if (s.toString().trim().equals("")) {
                    mCheckBoxAddInfo.setEnabled(true);
                }
                else {
                    mCheckBoxAddInfo.setEnabled(false);
                }
            }
        });

        // Existing brand: show its data read-only
        if (mBrandId > -1){
            mEditTextName.setEnabled(false);
            // The site field stays enabled but gets input type TYPE_NULL, unlike the fields around
            // it. showEditMode sets it back to TYPE_TEXT_VARIATION_WEB_EDIT_TEXT.
            mEditTextSite.setInputType(InputType.TYPE_NULL);
            mEditTextLogin.setEnabled(false);
            mEditTextPassword.setEnabled(false);
            mCheckBoxTemplate.setEnabled(false);
            mButtonFavorite.setEnabled(false);
            // A card value of "-1" marks an entry without a card. The field then shows empty text
            // and the box stays unchecked.
            String card = MainActivity.sBrandLab.getBrands().get(mBrandId).getBrandCardNumber();
            // The watcher is already attached, so this setText runs it: a card like "123" disables
            // the box and draws its barcode.
            mEditTextCardNumber.setText(card.equals("-1") ? "":card);
            mEditTextCardNumber.setEnabled(false);
            // Checking the box after the text is set fires its listener, which makes the card row
            // visible.
            mCheckBoxAddCard.setChecked(!card.equals("-1"));
            mCheckBoxAddCard.setEnabled(false);
            String info = MainActivity.sBrandLab.getBrands().get(mBrandId).getBrandAddInfo();
            mEditTextAddInfo.setText(info);
            mEditTextAddInfo.setEnabled(false);
            // An empty info string means no extra info, so the box is checked and the row shown
            // only when some text exists.
            mCheckBoxAddInfo.setChecked(!info.equals(""));
            mCheckBoxAddInfo.setEnabled(false);

            mEditTextName.setText(MainActivity.sBrandLab.getBrands().get(mBrandId).getBrandName());
            mEditTextSite.setText(MainActivity.sBrandLab.getBrands().get(mBrandId).getBrandSite());
            mEditTextLogin.setText(MainActivity.sBrandLab.getBrands().get(mBrandId).getBrandLogin());
            // The input type chosen above already applies, so a private password appears masked.
            mEditTextPassword.setText(MainActivity.sBrandLab.getBrands().get(mBrandId).getBrandPassword());
        }

        return v;
    }

    /**
     * Forwards to the host only while attached; mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onSingleFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host lacks the interface, so onButtonPressed has a host
        // listener to call while attached.
        if (context instanceof OnSingleFragmentInteractionListener) {
            mListener = (OnSingleFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSingleFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment no longer calls into the activity.
        mListener = null;
    }

    /**
     * Reverses the locking that onCreateView applies to an existing brand. Each checkbox is
     * re-enabled only when its field is empty, which keeps the watchers' rule that a box stays
     * locked while its field has text.
     */
    public void showEditMode(){
        mEditTextName.setEnabled(true);
        // Undoes the input type TYPE_NULL set on the site field for the read-only view.
        mEditTextSite.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        // Removes any click listener left on the site field so it behaves as a normal text input.
        mEditTextSite.setOnClickListener(null);
        mEditTextLogin.setEnabled(true);
        mEditTextPassword.setEnabled(true);
        mButtonFavorite.setEnabled(true);
        mCheckBoxTemplate.setEnabled(true);
        if (mEditTextCardNumber.getText().toString().equals("")){
            mCheckBoxAddCard.setEnabled(true);
        }
        mEditTextCardNumber.setEnabled(true);
        if (mEditTextAddInfo.getText().toString().equals("")){
            mCheckBoxAddInfo.setEnabled(true);
        }
        mEditTextAddInfo.setEnabled(true);
    }

    /**
     * Called by the card watcher on each text change; each call builds a new drawable from the
     * given text and replaces the card image.
     */
    public void generateBarCode(String desiredContent){
        BarCodeDrawable d = new BarCodeDrawable(desiredContent, 3);
        mImageCard.setImageDrawable(d);
    }

    /**
     * Callback the host activity implements; onButtonPressed passes a Uri through it.
     */
    public interface OnSingleFragmentInteractionListener {
        void onSingleFragmentInteraction(Uri uri);
    }
}
