/*
 * Shows one photo page. newInstance keeps the path, title, caption and caption flag in the
 * arguments Bundle, which survives recreation, while the image loader lives only in a field.
 * onCreateView reads the arguments and applies the caption flag. It takes the photo from the
 * loader at once when it can, or later through an ImageLoadingTask.
 */
package com.jalviren.glass.prank;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo pager: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private ImageLoader imageLoader;
    private View captionLayout;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString("asset_path", assetPath);
        args.putString("title", title);
        args.putString("caption", caption);
        args.putBoolean("captions_visible", captionsVisible);
        fragment.setArguments(args);
        // The loader is not saved in the arguments, so it is lost when the system recreates the
        // fragment, and onCreateView then makes a new one.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString("asset_path");

        // A fragment that the pager restored after recreation has no loader of its own.
        if (imageLoader == null) {
            imageLoader = ImageLoader.create(getActivity());
        }
        ImageView photo = view.findViewById(R.id.photo);
        // The tag must be set before the request, because ImageLoadingTask fills the view only
        // while the tag still equals this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.getDrawable(assetPath, new ImageLoadingTask(photo, assetPath));
        // A non-null result is shown at once; clearing the tag then makes any later callback for
        // this view leave it alone.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString("caption"));
        captionLayout = view.findViewById(R.id.caption_layout);
        captionLayout.setVisibility(args.getBoolean("captions_visible") ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the field null, setCaptionsVisible only stores the flag until the next view is
        // built.
        captionLayout = null;
    }

    /**
     * Shows or hides the title and caption; the flag is kept in the arguments until the view exists.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Kept in the arguments so the choice survives recreation and the next onCreateView
        // applies it.
        getArguments().putBoolean("captions_visible", visible);
        if (captionLayout != null) {
            captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                // Fades from 0 to 1 when showing and from 1 to 0 when hiding, over 300 ms.
                AlphaAnimation fade = new AlphaAnimation(visible ? 0f : 1f, visible ? 1f : 0f);
                fade.setDuration(300);
                captionLayout.post(new DelayedAnimation(captionLayout, fade));
            }
        }
    }
}
