/*
 * Marker interface; CardIdentifier casts its instances to SelectionSet.
 */
package app.nfc;

public interface Selectable<E extends Enum<E>> {
}
