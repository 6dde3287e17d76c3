/*
 * Declares an empty public class with no fields or methods.
 */
package com.np.vsoution;

public class ClientInfoModel_comm {
}
