package galvario.stereogramviewer.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options that {@link GlideRequests} keeps as its defaults.
 */
public final class GlideOptions extends RequestOptions {
}
