/*
 * Three-way tag marking a message as a setter, a getter or neither.
 */
package com.fenvara

enum class MessageType {
    SETTER,
    GETTER,
    NONE
}
