/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package com.galvador.lebaraselfident.network;

public interface NetworkManagerInterface {
}
