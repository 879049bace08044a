/*
 * Declares an abstract type that adds no members to SafeParcelBase.
 */
package unnamed;

public abstract class AbstractWrapper extends SafeParcelBase {
}
