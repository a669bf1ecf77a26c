package com.jalnoto.bsochill.utils

import com.bumptech.glide.annotation.GlideModule

/**
 * Glide uses an [com.bumptech.glide.module.AppGlideModule] to generate an API that allows
 * applications to extend the Glide API.
 */
@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
{

}
