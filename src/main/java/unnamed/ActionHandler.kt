/*
 * An action a picture-in-picture layout accepts (swap, fit, fill, ...).
 */
package unnamed

interface ActionHandler
