/*
 * Holds a fixed multi-line boot log as a compile-time constant. Each line starts with a bracketed
 * timestamp and ends with a newline, the last one included, so typing it out reads as a run of
 * startup steps.
 */
package indi.shinado.piping.config

/**
 * An object, so the text is shared and needs no instance.
 */
object InputString {

    /**
     * A boot log the consoles type out.
     */
    const val LOG = "[    0.000000] console: booting terminal core\n" +
            "[    0.004211] mem: mapping user space ... ok\n" +
            "[    0.012873] io: keyboard input attached\n" +
            "[    0.020145] io: display buffer 80x24 ready\n" +
            "[    0.031002] pipes: loading base pipes ... 6 found\n" +
            "[    0.047330] pipes: indexing installed applications\n" +
            "[    0.062918] pipes: reading aliases from storage\n" +
            "[    0.078541] fs: mounting /storage/emulated/0 read-only\n" +
            "[    0.093317] net: probing interfaces wlan0, lo\n" +
            "[    0.104776] net: wlan0 link up\n" +
            "[    0.118090] sensors: battery monitor started\n" +
            "[    0.125632] theme: applying colour scheme\n" +
            "[    0.139254] widgets: preparing console widgets\n" +
            "[    0.150003] console: all systems nominal\n" +
            "[    0.161200] console: waiting for input_\n"
}
