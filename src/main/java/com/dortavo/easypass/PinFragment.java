/*
 * A four-digit PIN keypad whose mode decides what a full entry does: set a new PIN with
 * confirmation, check the stored PIN, change it, or gate file export and import. Digit taps append
 * to mPinBuilder and disable one indicator image per digit, and the back button removes the last
 * digit and re-enables its image. On the fourth digit a switch on mMode either moves to another
 * mode in place (NEW_PIN to REPEAT_PIN, or CHANGE_PIN to NEW_PIN) or compares the entry with the
 * stored PIN and reports a mode to the host. The PIN and the "proposed" flag are kept in
 * MainActivity.sSharedPreferences.
 */
package com.dortavo.easypass;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PinFragment extends Fragment {

    static final String ARG_MODE = "mode";

    /**
     * These values are both the fragment's modes and the codes sent back to the host in
     * onPinFragmentInteraction.
     */
    static final int NEW_PIN = 0;
    static final int CHECK_PIN = 1;
    static final int REPEAT_PIN = 2;
    static final int CHANGE_PIN = 3;
    static final int EXPORT_FILE = 4;
    static final int IMPORT_FILE = 5;


    //режим CHECK_PIN используется также для режимов IMPORT_FILE, EXPORT_FILE


    private int mMode;
    private OnPinFragmentInteractionListener mListener;

    ImageView mImageView1, mImageView2, mImageView3, mImageView4, mImageViewBack;
    /**
     * List order matches digit order, so get(length) picks the indicator for the next digit to
     * enter.
     */
    ArrayList<ImageView> imageViewArray;
    TextView mTextView0, mTextView1, mTextView2, mTextView3, mTextView4, mTextView5,
            mTextView6, mTextView7, mTextView8, mTextView9, mTextViewTitle;

    /**
     * pin is the stored PIN read in onCreateView. pinNew holds the first entry while it waits for
     * confirmation.
     */
    String pin, pinNew;
    StringBuilder mPinBuilder;



    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The digit comes from the key's label, so each key's text must parse as a single
            // integer.
            int tappedDigit = Integer.parseInt(((TextView)view).getText().toString());
            // Keeps the builder at four digits. If four are already entered, a tap skips the
            // append and only re-runs the switch below.
            if (mPinBuilder.length() < 4) {
                //"отщелкивание" картинки в строке
                imageViewArray.get(mPinBuilder.length()).setEnabled(false);
                //добавляем число в строку
                mPinBuilder.append(tappedDigit);
                }

            // Example: the third tap leaves length 3 and does nothing more; the fourth tap reaches
            // 4 and triggers the mode's action.
            if (mPinBuilder.length() == 4) {

                switch (mMode) {

                    case (NEW_PIN):
                        // The first entry is kept, and the keypad resets to collect it again in
                        // REPEAT_PIN.
                        pinNew = mPinBuilder.toString();
                        mPinBuilder = new StringBuilder();
                        for (ImageView image: imageViewArray) image.setEnabled(true);
                        mTextViewTitle.setText(getResources().getString(R.string.pinFragment_repeatPin));
                        mMode = REPEAT_PIN;
                        break;

                    case (REPEAT_PIN):
                        // On a match the PIN is saved, marked as proposed, and the host receives
                        // CHECK_PIN. On a mismatch both entries are dropped and the flow restarts
                        // at NEW_PIN.
                        if (pinNew.equals(mPinBuilder.toString())) {
                            savePin(pinNew);
                            pinProposed(true);
                            Toast.makeText(getContext(),
                                    getResources().getString(R.string.pinFragment_pinSaved),
                                    Toast.LENGTH_SHORT).show();
                            goToMain(CHECK_PIN);
                         }
                        else {
                            mMode = NEW_PIN;
                            mPinBuilder = new StringBuilder();
                            for (ImageView image: imageViewArray) image.setEnabled(true);
                            mTextViewTitle.setText(getResources().getString(R.string.pinFragment_enterNewPin));
                            Toast.makeText(getContext(),
                                    getResources().getString(R.string.pinFragment_pinRepeatWrong),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case (CHECK_PIN):
                        doCheckPin(CHECK_PIN);
                        break;

                    case (CHANGE_PIN):
                        // The old PIN must match before the flow turns into NEW_PIN, which then
                        // confirms and saves as usual. A wrong PIN clears the entry and stays in
                        // CHANGE_PIN.
                        if (mPinBuilder.toString().equals(pin)) {
                            mMode = NEW_PIN;
                            mPinBuilder = new StringBuilder();
                            for (ImageView image: imageViewArray) image.setEnabled(true);
                            mTextViewTitle.setText(getResources().getString(R.string.pinFragment_enterNewPin));
                        }
                        else {
                            mPinBuilder = new StringBuilder();
                            for (ImageView image: imageViewArray) image.setEnabled(true);
                            Toast.makeText(getContext(),
                                    getResources().getString(R.string.pinFragment_pinWrong),
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case (EXPORT_FILE):
                        // Export and import check the same PIN but report their own mode, so the
                        // host knows which action to continue.
                        doCheckPin(EXPORT_FILE);
                        break;

                    case (IMPORT_FILE):
                        doCheckPin(IMPORT_FILE);
                        break;
                }



            }
        }
    };


    public PinFragment() {
        // Required empty public constructor
    }


    /**
     * Storing the mode in the arguments lets a recreated fragment read it back in onCreate.
     * Without arguments mMode stays 0, which is NEW_PIN.
     */
    public static PinFragment newInstance(int mode) {
        PinFragment fragment = new PinFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            mMode = getArguments().getInt(ARG_MODE);

        mPinBuilder = new StringBuilder();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin, container, false);
        //пин читаем здесь, а не в onCreate: восстановленный системой фрагмент
        //получает onCreate раньше, чем MainActivity откроет настройки
        pin = MainActivity.sSharedPreferences.getString(MainActivity.SharedPrefPIN, "");

        // With no saved PIN the value is "", which no four-digit entry can equal, so checks fail.
        ConstraintLayout cl = (ConstraintLayout) view.findViewById(R.id.pinFragment_root);

        mImageView1 = (ImageView) view.findViewById(R.id.pinFragment_pinDigit1);
        mImageView2 = (ImageView) view.findViewById(R.id.pinFragment_pinDigit2);
        mImageView3 = (ImageView) view.findViewById(R.id.pinFragment_pinDigit3);
        mImageView4 = (ImageView) view.findViewById(R.id.pinFragment_pinDigit4);
        imageViewArray = new ArrayList<>();
        imageViewArray.add(mImageView1);
        imageViewArray.add(mImageView2);
        imageViewArray.add(mImageView3);
        imageViewArray.add(mImageView4);
        mTextViewTitle = (TextView) view.findViewById(R.id.pinFragment_title);

        mTextView0 = (TextView) view.findViewById(R.id.pinFragment_num0);
        mTextView1 = (TextView) view.findViewById(R.id.pinFragment_num1);
        mTextView2 = (TextView) view.findViewById(R.id.pinFragment_num2);
        mTextView3 = (TextView) view.findViewById(R.id.pinFragment_num3);
        mTextView4 = (TextView) view.findViewById(R.id.pinFragment_num4);
        mTextView5 = (TextView) view.findViewById(R.id.pinFragment_num5);
        mTextView6 = (TextView) view.findViewById(R.id.pinFragment_num6);
        mTextView7 = (TextView) view.findViewById(R.id.pinFragment_num7);
        mTextView8 = (TextView) view.findViewById(R.id.pinFragment_num8);
        mTextView9 = (TextView) view.findViewById(R.id.pinFragment_num9);
        mImageViewBack = (ImageView) view.findViewById(R.id.pinFragment_back);


        mTextView0.setOnClickListener(mOnClickListener);
        mTextView1.setOnClickListener(mOnClickListener);
        mTextView2.setOnClickListener(mOnClickListener);
        mTextView3.setOnClickListener(mOnClickListener);
        mTextView4.setOnClickListener(mOnClickListener);
        mTextView5.setOnClickListener(mOnClickListener);
        mTextView6.setOnClickListener(mOnClickListener);
        mTextView7.setOnClickListener(mOnClickListener);
        mTextView8.setOnClickListener(mOnClickListener);
        mTextView9.setOnClickListener(mOnClickListener);

        mImageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPinBuilder.length() > 0) {
                    mPinBuilder.deleteCharAt(mPinBuilder.length() - 1);
                    // After the delete, the length equals the index of the removed digit. For
                    // example, 3 digits become 2, and the image at index 2 (the third) is
                    // re-enabled.
                    imageViewArray.get(mPinBuilder.length()).setEnabled(true);
                }
            }
        });

        // Setting any click listener, even null, makes the root clickable, so touches on empty
        // areas are consumed here and do not reach views underneath.
        cl.setOnClickListener(null);

        //установка заголовка диалога
        if (mMode == NEW_PIN)
            mTextViewTitle.setText(getResources().getString(R.string.pinFragment_enterNewPin));

        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPinFragmentInteractionListener) {
            mListener = (OnPinFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }



    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private static void savePin(String pin){
        MainActivity.sSharedPreferences.edit().putString(MainActivity.SharedPrefPIN, pin).apply();
    }

    /**
     * Static so other code can record whether the user has been offered a PIN without needing a
     * fragment instance.
     */
    static void pinProposed(boolean pinProposed){
        MainActivity.sSharedPreferences.edit().putBoolean(MainActivity.SharedPrefProposedPIN, pinProposed).apply();
    }


    /**
     * Skips the report when the fragment is no longer attached to a host.
     */
    private void goToMain(int mode){
        if (mListener != null)
            mListener.onPinFragmentInteraction(mode);
    }


    private void doCheckPin(int mode){
        // On a match the builder is left full and the host takes over. On a mismatch the entry and
        // indicators are reset and the mode stays the same for another try.
        if (mPinBuilder.toString().equals(pin)) goToMain(mode);
        else {
            mPinBuilder = new StringBuilder();
            for (ImageView image : imageViewArray) image.setEnabled(true);
            Toast.makeText(getContext(),
                    getResources().getString(R.string.pinFragment_pinWrong),
                    Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Receives CHECK_PIN after a new PIN is saved or a check passes, or EXPORT_FILE or IMPORT_FILE
     * after those checks pass.
     */
    public interface OnPinFragmentInteractionListener {
        void onPinFragmentInteraction(int mode);
    }
}
