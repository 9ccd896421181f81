/*
 * Mutable box holding a nullable value of any type T.
 */
package com.fenvara

class TypeWrapper<T> (var returnType : T?){}
