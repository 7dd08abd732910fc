/*
 * Constant ids for data-binding variables, which DataBinderMapperImpl's lookup turns back into
 * names.
 */
package br.welvora.app;

public class BR {
  public static final int _all = 0;

  public static final int document = 1;
}
