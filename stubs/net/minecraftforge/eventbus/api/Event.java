// Stand-in for Forge's Event: the base of everything posted on the event bus.
package net.minecraftforge.eventbus.api;

/**
 * Unlike Forge's Event, this one has no cancel or result support.
 */
public class Event {
}
