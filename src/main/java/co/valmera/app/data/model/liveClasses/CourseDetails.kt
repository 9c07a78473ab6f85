/*
 * Holds a heading, subheading and icon string, with no parcel or JSON mapping.
 */
package co.valmera.app.data.model.liveClasses

data class CourseDetails(val heading:String,
                         val subHeading:String,
                         val icon:String
                         )
