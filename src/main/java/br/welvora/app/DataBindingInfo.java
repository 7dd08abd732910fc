/*
 * Empty class with only a public no-argument constructor and no state.
 */
package br.welvora.app;

public class DataBindingInfo {
    public DataBindingInfo() {
    }
}
