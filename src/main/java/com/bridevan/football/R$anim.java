/*
 * Declares an empty final class: no fields, no methods, and no subclasses.
 */
package com.bridevan.football;

public final class R$anim {
}
