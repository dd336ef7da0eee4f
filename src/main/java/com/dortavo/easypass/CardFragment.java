/*
 * Shows one card large on screen, with its name, its number and a barcode image, sized from the
 * screen width. newInstance puts the name and number in the fragment's arguments and hands over
 * the barcode drawable directly. onCreateView reads the arguments, sizes the views and builds a
 * drawable if none was handed over. The host context must implement
 * OnCardFragmentInteractionListener or onAttach throws. onButtonPressed forwards a Uri only while
 * that listener is attached.
 */
package com.dortavo.easypass;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavo.easypass.barcodes.BarCodeDrawable;

/**
 * newInstance keeps the name and card number in the arguments, so a fragment that the system
 * recreates shows the same card and draws its barcode again
 */
public class CardFragment extends Fragment {
    static final String ARG_NAME = "name";
    static final String ARG_CARD_NUMBER = "card number";

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnCardFragmentInteractionListener mListener;

    /**
     * Set only by newInstance and not stored in the arguments.
     */
    private BarCodeDrawable mBarCodeDrawable;

    int mBarCodeHeight;
    int mBarCodeWidth;

    public FrameLayout mRootFullscreenCard;
    public CardView mCardView;
    public TextView mTextViewTitle;
    public TextView mTextViewCardNumber;
    public ImageView mImageViewFullscreenCard;
    public FrameLayout mFrameLayoutFullscreenCard;

    public static CardFragment newInstance(Brand b, BarCodeDrawable d) {
        CardFragment cardFragment = new CardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, b.getBrandName());
        args.putString(ARG_CARD_NUMBER, b.getBrandCardNumber());
        cardFragment.setArguments(args);
        cardFragment.mBarCodeDrawable = d;
        return cardFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card, container, false);

        double cardWidthDouble = MainActivity.sScreenWidth;  // ID-1 card aspect ratio (86 x 54)
        // Example: a screen 1080 wide gives a card 972 wide and 972 × 54 / 86 = 610.3, so 610
        // high. Working in double means the fraction is dropped only at the int casts.
        cardWidthDouble = cardWidthDouble * 0.9;
        final int cardWidth = (int) cardWidthDouble;
        cardWidthDouble = cardWidthDouble * 54 / 86;
        final int cardHeight = (int) cardWidthDouble;

        mRootFullscreenCard = root.findViewById(R.id.main_root_fullscreen_card);
        // Passing a null listener still makes the root clickable, so taps on it are consumed here
        // without any action.
        mRootFullscreenCard.setOnClickListener(null);

        mCardView = root.findViewById(R.id.main_cardView);
        mCardView.setMinimumWidth(cardWidth);
        mCardView.setMinimumHeight(cardHeight);

        mTextViewTitle = root.findViewById(R.id.main_textView_title);
        mTextViewTitle.setMinimumWidth(cardWidth);
        // The title gets 30% of the card height and the number 20%; with a 610-high card these are
        // 183 and 122.
        mTextViewTitle.setMinimumHeight(cardHeight * 3 / 10);
        mTextViewTitle.setText(getArguments().getString(ARG_NAME));
        mTextViewTitle.setShadowLayer((float) 0.1, 1.5f, 1.5f, getResources().getColor(R.color.cardShadow));

        mTextViewCardNumber = root.findViewById(R.id.main_textView_cardNumber);
        mTextViewCardNumber.setMinimumWidth(cardWidth);
        mTextViewCardNumber.setMinimumHeight(cardHeight * 2 / 10);

        mTextViewCardNumber.setText(getArguments().getString(ARG_CARD_NUMBER));

        mImageViewFullscreenCard = root.findViewById(R.id.main_imageView_fullscreen_card);
        // a recreated fragment has no drawable, so it draws the number as MainActivityFragment does
        if (mBarCodeDrawable == null) mBarCodeDrawable = new BarCodeDrawable(
                getArguments().getString(ARG_CARD_NUMBER), (int) Math.ceil(MainActivity.sScreenScale));
        // The image view is sized from the drawable itself, so it is never smaller than the
        // barcode it shows.
        mImageViewFullscreenCard.setMinimumHeight(mBarCodeDrawable.getHeight());
        mImageViewFullscreenCard.setMinimumWidth(mBarCodeDrawable.getWidth());
        mImageViewFullscreenCard.setImageDrawable(mBarCodeDrawable);

        return root;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCardFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCardFragmentInteractionListener) {
            mListener = (OnCardFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from calling into, or holding on to,
        // its former host.
        mListener = null;
    }

    public interface OnCardFragmentInteractionListener {
        void onCardFragmentInteraction(Uri uri);
    }
}
