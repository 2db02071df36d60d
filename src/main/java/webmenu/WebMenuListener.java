/*
 * Empty interface that declares no methods.
 */
package webmenu;

public interface WebMenuListener {
}
