// Replacement for the network library's task unit: one piece of background work.
package com.xyz.network.task;

public abstract class Worker {
    public abstract void work();
}
