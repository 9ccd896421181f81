/*
 * Listener contract with one callback taking a nullable address and board string, and one taking
 * nothing.
 */
package com.fenvara

import java.net.InetAddress

interface AddOrRemoveBoardsInterface {
    fun boardsAdded(address: InetAddress?, mhBoard: String?)
    fun boardsRemoved()
}
