/*
 * Maps a JsValue request to a JsScope through one method.
 */
package unnamed;

interface RequestMapper {

    JsScope map(JsValue request);

}
