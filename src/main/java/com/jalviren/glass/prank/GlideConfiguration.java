/*
 * Configures Glide so decoded images prefer the full-colour ARGB_8888 format, and adds no
 * components of its own.
 */
package com.jalviren.glass.prank;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
    	builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	/**
	 * Left empty, so Glide keeps its default components.
	 */
	@Override
	public final void registerComponents(Context context, Glide glide) {
	}
}
