/*
 * Holds two fixed boot logs, each returned by one function as a single newline-joined string.
 * textsDefault is in kernel-log form, with a bracketed timestamp on each of its 58 lines. textsAlt
 * has 31 lines, each starting with "> ". Neither function takes input or touches state, so every
 * call returns equal text. trimIndent still runs again on each call and builds a fresh String.
 */
package com.ss.berris.home

/**
 * The boot log typed line by line before the launcher starts.
 */
object InitTexts {

    /**
     * trimIndent drops the blank first and last lines of the literal and strips the 12 spaces of
     * indent that every line shares. The text therefore starts at "[" and ends at "starting
     * console", with no trailing newline. Only the common indent goes: in "[    0.000000]
     * Booting..." the spaces inside the brackets stay. A new line indented less than the others
     * would shrink the common indent, and every other line would then keep extra leading spaces.
     */
    fun textsDefault(): String =
            """
            [    0.000000] Booting kernel on physical CPU 0x0
            [    0.000000] Machine model: handheld terminal
            [    0.000000] Memory: 3891244K/4194304K available
            [    0.000000] Kernel command line: console=ttyS0 quiet
            [    0.000012] clocksource: arch_sys_counter registered
            [    0.004120] Calibrating delay loop... 38.40 BogoMIPS
            [    0.008311] pid_max: default: 32768 minimum: 301
            [    0.011023] Mount-cache hash table entries: 8192
            [    0.015634] CPU features: detected 32-bit EL0 support
            [    0.020001] smp: Bringing up secondary CPUs ...
            [    0.120417] smp: Brought up 1 node, 8 CPUs
            [    0.124330] devtmpfs: initialized
            [    0.131002] clocksource: jiffies registered
            [    0.135218] NET: Registered protocol family 16
            [    0.140447] cpuidle: using governor menu
            [    0.151093] vgaarb: loaded
            [    0.152870] SCSI subsystem initialized
            [    0.160334] usbcore: registered new interface driver usbfs
            [    0.164102] usbcore: registered new interface driver hub
            [    0.170089] pps_core: LinuxPPS API ver. 1 registered
            [    0.175553] Advanced Linux Sound Architecture Driver Initialized.
            [    0.181224] Bluetooth: Core ver 2.22
            [    0.185716] NET: Registered protocol family 31
            [    0.190441] cfg80211: Loading compiled-in X.509 certificates
            [    0.201130] clocksource: Switched to clocksource arch_sys_counter
            [    0.210554] NET: Registered protocol family 2
            [    0.215871] TCP established hash table entries: 32768
            [    0.220095] UDP hash table entries: 2048
            [    0.231448] Unpacking initramfs...
            [    0.390012] Freeing initrd memory: 2048K
            [    0.401337] Initialise system trusted keyrings
            [    0.410221] workingset: timestamp_bits=46 max_order=20
            [    0.420908] io scheduler mq-deadline registered
            [    0.431556] Serial: 8250/16550 driver, 4 ports
            [    0.440047] brd: module loaded
            [    0.448832] loop: module loaded
            [    0.455910] tun: Universal TUN/TAP device driver, 1.6
            [    0.470233] input: touchscreen as /devices/virtual/input/input0
            [    0.481559] rtc0: setting system clock
            [    0.492210] device-mapper: ioctl: 4.39.0-ioctl initialised
            [    0.501993] sdhci: Secure Digital Host Controller Interface driver
            [    0.520140] mmc0: new HS400 MMC card at address 0001
            [    0.530876] mmcblk0: mmc0:0001 64.0 GiB
            [    0.541029] ALSA device list: #0: onboard audio
            [    0.560330] Freeing unused kernel memory: 1024K
            [    0.571117] Run /init as init process
            [    0.602446] init: init first stage started
            [    0.650981] init: Loading SELinux policy
            [    0.702551] EXT4-fs (mmcblk0p12): mounted filesystem
            [    0.751203] init: Starting service 'servicemanager'
            [    0.780664] init: Starting service 'surfaceflinger'
            [    0.811940] init: Starting service 'zygote'
            [    0.850017] zygote: preloading classes
            [    0.901556] wlan0: link becomes ready
            [    0.950218] input: keyboard as /devices/virtual/input/input1
            [    1.001873] console: terminal session ready
            [    1.050440] launcher: loading theme
            [    1.101229] launcher: starting console
            """.trimIndent()

    /**
     * Trimmed the same way as textsDefault, so "            > cpu cores ...................... 8"
     * comes out as "> cpu cores ...................... 8". The first nine lines pair a label with
     * a value after a run of dots. The rest are bare steps ending with "all systems ready".
     */
    fun textsAlt(): String =
            """
            > power on self test ............ ok
            > cpu cores ...................... 8
            > memory ......................... 4096 MB
            > storage ........................ mounted
            > display ........................ online
            > touch input .................... online
            > audio .......................... online
            > network adapter ................ up
            > bluetooth ...................... up
            > loading kernel modules
            > mounting file systems
            > starting system services
            > starting device manager
            > starting package manager
            > starting window manager
            > starting input method service
            > starting notification service
            > starting location service
            > starting battery service
            > starting wallpaper service
            > checking installed applications
            > indexing applications
            > loading aliases
            > loading commands
            > loading keyboard layout
            > loading typefaces
            > loading colour scheme
            > loading widgets
            > loading plugins
            > starting console
            > all systems ready
            """.trimIndent()
}
