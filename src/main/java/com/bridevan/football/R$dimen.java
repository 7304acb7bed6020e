/*
 * Declares an empty final class with no fields and no methods.
 */
package com.bridevan.football;

public final class R$dimen {
}
