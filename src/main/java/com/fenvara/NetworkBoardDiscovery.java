/*
 * Tracks boards that announce themselves with UDP datagrams on port 30003, using a socket bound in
 * the constructor with address reuse enabled. A scheduled task reads one datagram per run, takes a
 * nine-byte hostname slice, and, if that slice contains "mh_", records the sender's address with
 * the current time in a concurrent map. A second scheduled task evicts entries not refreshed for 5
 * seconds. The listener hears boardsAdded with the address and hostname for each new board, and
 * boardsRemoved with no arguments. Instances come from the Builder; sendDiscoveryPacket starts
 * receiving, checkIfToRemoveBoard starts eviction, and resetCheckToRemoveTimer stops only the
 * eviction task.
 */
package com.fenvara;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetworkBoardDiscovery {

    //hold the list of boards found
    private Map<InetAddress, Long> mBoards;

    //hold the callback when there are boards added or removed
    private AddOrRemoveBoardsInterface mAddOrRemoveBoardsInterface;

    //hold the socket for receiving the pings on port 30003
    private DatagramSocket mDatagramSocket;

    //hold the scheduler for the board removal check
    private ScheduledExecutorService mRemoveBoardsScheduledExecutorService;

    //hold the scheduled future for the board removal check
    private ScheduledFuture<?> mRemoveBoardsScheduledFuture;

    //receive a discovery packet every 500ms
    public void sendDiscoveryPacket() {
        // Each call creates a new single-thread scheduler that is never stored. Because receive
        // blocks until a datagram arrives, fixed-rate runs never overlap, and a slow receive
        // simply delays the next run.
        Executors.newScheduledThreadPool(1).scheduleAtFixedRate(this::receiveDiscoveryPacket,
                0,500, TimeUnit.MILLISECONDS);
    }

    //receive the discovery packet and read the hostname, which contains "mh_"
    public void receiveDiscoveryPacket() {
        // A datagram longer than 256 bytes is cut to this buffer's length.
        byte[] buff = new byte[256];
        DatagramPacket dp = new DatagramPacket(buff, buff.length);
        InetAddress incomingAddress = null;
        try {
            mDatagramSocket.receive(dp);
            // getData returns the full 256-byte buffer, whatever the datagram's length, so indexes
            // 64 to 72 are always in range, and bytes past the received length stay zero.
            byte[] data = dp.getData();
            if (data.length > 0) {
                incomingAddress = dp.getAddress();
                ByteBuffer byteBuffer = ByteBuffer.allocate(9);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                // Copies the nine bytes at offsets 64 through 72 as the hostname; a shorter name
                // leaves zero bytes, which decode as NUL characters and do not affect the contains
                // check.
                for (int i = 64; i < 73; i++) {
                    byteBuffer.put(data[i]);
                }
                String hostname = (new String(byteBuffer.array(), StandardCharsets.UTF_8)).toLowerCase();
                boolean newBoard = !mBoards.containsKey(incomingAddress);
                // Senders whose slice lacks "mh_" are neither added nor refreshed, so a known
                // board that stops matching ages out after 5 seconds.
                if (hostname.contains("mh_")) {
                    if (newBoard) {
                        mBoards.put(incomingAddress, System.currentTimeMillis());
                        if (mAddOrRemoveBoardsInterface != null) {
                            mAddOrRemoveBoardsInterface.boardsAdded(incomingAddress, hostname);
                        }
                    } else {
                        // For a known board, only its last-seen time is refreshed, with no
                        // listener call.
                        mBoards.replace(incomingAddress, System.currentTimeMillis());
                    }
                }
            }
        } catch (IOException exception) {
            // Any receive failure closes the shared socket, which every later run of this task
            // also uses.
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
            }
        }
    }

    //run the scheduler every 500ms to remove boards not seen for 5 seconds
    public void checkIfToRemoveBoard() {
        // Each call replaces both the executor and the future fields, so resetCheckToRemoveTimer
        // stops only the latest pair.
        mRemoveBoardsScheduledExecutorService = Executors.newScheduledThreadPool(1);
        Runnable r = () -> {
            if (mBoards == null) {
                return;
            }
            // Drops every board last seen 5000 ms or more ago; for example, a board seen at t=1000
            // goes on the first run at or after t=6000. One boardsRemoved call covers however many
            // entries went in this pass and names none of them.
            boolean removeBoard = mBoards.entrySet()
                    .removeIf(value -> (System.currentTimeMillis() - value.getValue()) >= 5000);
            if (removeBoard) {
                System.out.println("Board has been removed. Remaining board is " + mBoards.keySet());
                if (mAddOrRemoveBoardsInterface != null) {
                    mAddOrRemoveBoardsInterface.boardsRemoved();
                }
            }
        };
        mRemoveBoardsScheduledFuture = mRemoveBoardsScheduledExecutorService.scheduleAtFixedRate(r,0,500,
                TimeUnit.MILLISECONDS);
    }

    //stop the scheduler
    public void resetCheckToRemoveTimer() {
        // This requires a prior call to checkIfToRemoveBoard, which creates both objects;
        // cancel(true) interrupts a run in progress, and the receive scheduler keeps running.
        mRemoveBoardsScheduledFuture.cancel(true);
        mRemoveBoardsScheduledExecutorService.shutdown();
    }

    public static class Builder {
        /**
         * Every Builder starts with its own ConcurrentHashMap, which is then read and written by
         * both the receive thread and the eviction thread.
         */
        private Map<InetAddress, Long> boards = new ConcurrentHashMap<>();

        private AddOrRemoveBoardsInterface addOrRemoveBoardsInterface;

        public Builder addOrRemoveBoardsListener(AddOrRemoveBoardsInterface addOrRemoveBoardsInterface) {
            this.addOrRemoveBoardsInterface = addOrRemoveBoardsInterface;
            return this;
        }

        public NetworkBoardDiscovery build() {
            return new NetworkBoardDiscovery(this);
        }
    }

    private NetworkBoardDiscovery(Builder builder) {
        this.mBoards = builder.boards;
        this.mAddOrRemoveBoardsInterface = builder.addOrRemoveBoardsInterface;
        try {
            if (mDatagramSocket == null) {
                // A null address leaves the socket unbound, so SO_REUSEADDR can be enabled before
                // binding to port 30003 on the wildcard address.
                mDatagramSocket = new DatagramSocket(null);
            }
            this.mDatagramSocket.setReuseAddress(true);
            if (!this.mDatagramSocket.isBound()) {
                this.mDatagramSocket.bind(new InetSocketAddress(30003));
            }

        } catch (SocketException e) {
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
            }
        }
    }

    public List<InetAddress> getBoards() {
        // Returns a copy of the current addresses; later additions or removals do not change the
        // returned list.
        return new ArrayList<>(mBoards.keySet());
    }

    /**
     * The new map is used by both scheduled threads from then on, so it has to be thread-safe, as
     * the Builder's ConcurrentHashMap is.
     */
    public void setBoards(Map<InetAddress, Long> inetAddresses) {
        this.mBoards = inetAddresses;
    }

    public DatagramSocket getDatagramSocket() {
        return this.mDatagramSocket;
    }

}
