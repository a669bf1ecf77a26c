/*
 * Immutable type id, image value and display name for a section.
 */
package com.jalnoto.bsochill.models.appModels

class SectionType(val typeId: Int, val image: Int, val sectionName: String)
