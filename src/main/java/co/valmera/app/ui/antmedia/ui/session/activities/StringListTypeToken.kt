package co.valmera.app.ui.antmedia.ui.session.activities

import reflect.TypeReference

/**
 * StringListTypeToken - Type token for ArrayList<String>
 */
class StringListTypeToken : TypeReference<ArrayList<String>>()
