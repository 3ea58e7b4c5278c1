package com.jalviren.glass.prank;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Asks Glide to prefer ARGB_8888 decoding, four bytes per pixel.
 */
public class GlideConfiguration implements GlideModule {
	@Override
	public final void a(GlideBuilder builder) {
    	builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
