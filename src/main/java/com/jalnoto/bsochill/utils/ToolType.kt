package com.jalnoto.bsochill.utils

/**
 * Enum that denotes tool which selected tool
 */
enum class ToolType {
    /**
     * Declaration order fixes each ordinal, from BRUSH at 0 to ROTATE at 7.
     */
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER,
    CROP,
    ROTATE
}
