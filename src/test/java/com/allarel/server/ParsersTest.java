/*
 * Feeds text shaped like agents' scan output to the server-side parsers and checks the inventory
 * objects they build. Linux hardware goes to HardwareParserLinux as an XML inventory whose dmiData
 * element holds DMI-table text and whose class elements map either DMI types or command outputs
 * onto inventory classes under keys of a Computer. Software, patch and Windows WMI text go to
 * SoftwareParser, PatchesParser and HardwareParser. The WMI case first sets the shared servlet
 * configuration through reflection.
 */
package com.allarel.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allarel.inventory.Component;
import com.allarel.inventory.Computer;
import com.allarel.inventory.InventoryObject;
import com.allarel.inventory.PatchItem;
import com.allarel.inventory.Processor;
import com.allarel.inventory.SoftwareItem;
import com.allarel.inventory.USBController;
import com.common.server.CommonServlet;
import com.common.server.ServerCommonConfig;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * The parsers of agents' scans, on text made the way the agents write it.
 */
public class ParsersTest {
    /**
     * Wraps the DMI text in CDATA and always adds a motherboard class that maps type 2's Product
     * Name onto name, which is why every caller passes BOARD; the further class elements are
     * appended unchanged.
     */
    private static Computer linux(String dmi, String classes) throws Exception {
        Computer computer = new Computer();
        new HardwareParserLinux().setHardwares(computer, DocumentHelper.parseText("<inventory><dmiData><![CDATA[" + dmi
                + "]]></dmiData><class name=\"com.allarel.inventory.Motherboard\" dmiType=\"2\" mKey=\"MOTHERBOARD\" exist=\"1\">"
                + "<field name=\"name\" attr=\"Product Name\"/></class>" + classes + "</inventory>").getRootElement());
        return computer;
    }

    /**
     * A single type-2 section, ended by the blank line after it.
     */
    private static final String BOARD = "Handle 0x0002, DMI type 2, 15 bytes\nBase Board Information\n\tProduct Name: MB-7\n\n";

    @Test
    public void linuxDmiSectionsGiveOneObjectEachAndMultiLineAttributesAreJoined() throws Exception {
        // Two type-4 sections for two processors, the first with a Flags attribute spread over
        // indented lines; the type-127 End Of Table section has no class mapped to it.
        String dmi = BOARD + "Handle 0x0004, DMI type 4, 48 bytes\nProcessor Information\n\tVersion: CPU A\n\tFlags:\n\t\tFPU\n\t\tVME\n\tCurrent Speed: 2400 MHz\n\n"
                + "Handle 0x0005, DMI type 4, 48 bytes\nProcessor Information\n\tVersion: CPU B\n\tCurrent Speed: Unknown\n\n"
                + "Handle 0x0008, DMI type 8, 9 bytes\nPort Connector Information\n\tPort Type: Serial Port 16550A Compatible\n\n"
                + "Handle 0x0009, DMI type 8, 9 bytes\nPort Connector Information\n\tPort Type: USB\n\n"
                + "Handle 0x000A, DMI type 127, 4 bytes\nEnd Of Table\n";
        Computer computer = linux(dmi, "<class name=\"com.allarel.inventory.Processor\" dmiType=\"4\" mKey=\"PROCESSORS\">"
                + "<field name=\"name\" attr=\"Version\"/><field name=\"description\" attr=\"Flags\"/><field name=\"speed\" attr=\"Current Speed\"/></class>"
                + "<class name=\"com.allarel.inventory.SerialPort\" mKey=\"SERIAL_PORT\"/>");
        List<Component> cpus = computer.getComponents("PROCESSORS");
        assertEquals(2, cpus.size());
        assertEquals("CPU A", cpus.get(0).getName());
        // The indented Flags lines are joined, each followed by a comma, so the last comma stays.
        assertEquals("FPU,VME,", ((Processor) cpus.get(0)).getDescription());
        assertEquals(2400, ((Processor) cpus.get(0)).getSpeed());
        // A speed of Unknown does not read as a number, yet the processor is kept with speed 0.
        assertEquals(0, ((Processor) cpus.get(1)).getSpeed());
        assertEquals("MB-7", computer.getComponent("MOTHERBOARD").getName());
        // SerialPort has neither dmiType nor cmd, and of the two type-8 sections only the serial
        // one yields a port.
        assertEquals(1, computer.getComponents("SERIAL_PORT").size());
        // The value keeps the space after the colon, so these attribute values are not trimmed.
        assertEquals(" Serial Port 16550A Compatible", computer.getComponent("SERIAL_PORT").getName());
    }

    @Test
    public void linuxCommandOutputsGiveDisksDevicesAndAdapters() throws Exception {
        // Three disk headers: sda with two partition rows, sdb with none, and sdc on the last line
        // of the output.
        String fdisk = "Disk /dev/sda: 100 GiB\nUnits: sectors\n\nDevice Start End\n/dev/sda1 1 2\n/dev/sda2 3 4\n\n"
                + "Disk /dev/sdb: 50 GiB\nUnits: sectors\n\nDisk /dev/sdc: 1 GiB\n";
        // Each lspci line gives a slot, a class, then the device text; the audio line is expected
        // to feed SOUND and the VGA line VIDEO.
        String lspci = "00:1b.0 Audio device: Acme Inc. HD Sound\n00:02.0 VGA compatible controller: Pixel Inc. Fast 3D\n00:1f.0 ISA bridge: Other\n";
        // USB blocks are split by blank lines; the second block has no Manufacturer line.
        String usb = "T:  Bus=01\nS:  Manufacturer=Acme\nS:  Product=Root Hub\n\nT:  Bus=02\nS:  Product=Card Reader\n";
        // One interface with its link line and an address with a /20 prefix.
        String ip = "2: eth0: <BROADCAST>\n    link/ether 02:fc:00:00:00:01 brd ff\n    inet 10.1.1.5/20 brd x\n";
        // Three input devices: one with the kbd handler, a mouse, and a power button whose handler
        // is kbd2.
        String input = "I: Bus=0011\nN: Name=\"AT Translated Set 2 keyboard\"\nH: Handlers=sysrq kbd event0 leds\n\n"
                + "I: Bus=0003\nN: Name=\"USB Optical Mouse\"\nH: Handlers=mouse0 event1\n\nN: Name=\"Power Button\"\nH: Handlers=kbd2 event2\n";
        // One connected output with a current mode and one disconnected output.
        String xrandr = "Screen 0: minimum 8 x 8, current 3840 x 1080\nHDMI-1 connected primary 1920x1080+0+0 (normal) 527mm x 296mm\n"
                + "   1920x1080     60.00*+\nDP-1 disconnected (normal)\n";
        // Drive names sit tab-separated on a single line.
        String cdrom = "CD-ROM information, Id: cdrom.c 3.20\n\ndrive name:\t\tsr1\tsr0\ndrive speed:\t\t24\t24\n";
        String lpstat = "device for Office: ipp://print.example/printers/office\n";
        // Video and PointingDevice get empty outputs for commands already given, so their objects
        // must come from the earlier lspci and input outputs.
        Computer computer = linux(BOARD + "Handle 0x000A, DMI type 127, 4 bytes\nEnd Of Table\n",
                command("HardDisk", "HARDDISK", "fdisk -l", fdisk) + command("Sound", "SOUND", "lspci", lspci)
                        + command("Video", "VIDEO", "lspci", "") + command("USBController", "USB_CONTROLLERS", "usb", usb)
                        + command("NetworkAdapter", "NETWORK_ADAPTER", "ip", ip)
                        + command("Keyboard", "KEYBOARD", "input", input) + command("PointingDevice", "POINTING_DEVICE", "input", "")
                        + command("Monitor", "MONITOR", "xrandr", xrandr) + command("CDRom", "CD_ROM", "cdrom", cdrom)
                        + command("Printer", "PRINTER", "lpstat", lpstat));
        List<Component> disks = computer.getComponents("HARDDISK");
        // a "Disk" line that ends the output gives no disk
        assertEquals(2, disks.size());
        // sdc gives no disk, so the list is sda then sdb.
        assertEquals("sdb", disks.get(1).getName());
        assertEquals(2, ((com.allarel.inventory.HardDisk) disks.get(0)).getPartitions().size());
        assertEquals("sda2", ((com.allarel.inventory.HardDisk) disks.get(0)).getPartitions().get(1).getName());
        // A disk without partition rows has a null list, not an empty one.
        assertNull(((com.allarel.inventory.HardDisk) disks.get(1)).getPartitions());
        // Both the name and the manufacturer keep a leading space.
        assertEquals(" HD Sound", computer.getComponent("SOUND").getName());
        assertEquals(" Acme Inc.", computer.getComponent("SOUND").getManufacturer());
        // classes sharing a command read the first output given for it
        assertEquals(" Fast 3D", computer.getComponent("VIDEO").getName());
        List<Component> controllers = computer.getComponents("USB_CONTROLLERS");
        assertEquals(2, controllers.size());
        assertEquals("Acme", controllers.get(0).getManufacturer());
        // The block without a Manufacturer line leaves the manufacturer null.
        assertNull(((USBController) controllers.get(1)).getManufacturer());
        assertEquals("Card Reader", controllers.get(1).getName());
        com.allarel.inventory.NetworkAdapter eth0 = (com.allarel.inventory.NetworkAdapter) computer.getComponent("NETWORK_ADAPTER");
        assertEquals("eth0", eth0.getName());
        // The /20 prefix becomes a dotted mask: sixteen one-bits fill the first two octets and
        // four more make 240 in the third.
        assertEquals("255.255.240.0", eth0.getIps().get(0).getMask());
        List<Component> keyboards = computer.getComponents("KEYBOARD");
        // Only the kbd handler counts as a keyboard, not kbd2.
        assertEquals(1, keyboards.size());
        assertEquals("AT Translated Set 2 keyboard", keyboards.get(0).getName());
        // a class that shares a command reads the output given with the first of them
        assertEquals("USB Optical Mouse", computer.getComponent("POINTING_DEVICE").getName());
        com.allarel.inventory.Monitor monitor = (com.allarel.inventory.Monitor) computer.getComponent("MONITOR");
        assertEquals(1, computer.getComponents("MONITOR").size());
        // Width and height come from the mode on the connected line, not from the screen's current
        // 3840 x 1080.
        assertEquals(1920, monitor.getWidth());
        assertEquals(1080, monitor.getHeight());
        // Each tab-separated drive name becomes a CD-ROM, in the order listed.
        assertEquals(Arrays.asList("sr1", "sr0"), Arrays.asList(computer.getComponents("CD_ROM").get(0).getName(),
                computer.getComponents("CD_ROM").get(1).getName()));
        // The port name is the whole value after the queue name, the colon inside the URI
        // included.
        assertEquals("ipp://print.example/printers/office", ((com.allarel.inventory.Printer) computer.getComponent("PRINTER")).getPortName());
    }

    @Test
    public void fdiskLinesOfModelLabelAndIdentifierStayInTheirDisk() throws Exception {
        // sda's header block also carries Disk model, Disklabel type and Disk identifier lines,
        // which start with Disk just like a disk header.
        String fdisk = "Disk /dev/sda: 100 GiB\nDisk model: ACME SSD\nUnits: sectors\nDisklabel type: gpt\nDisk identifier: 1234-ABCD\n\n"
                + "Device Start End\n/dev/sda1 1 2\n/dev/sda2 3 4\n\nDisk /dev/sdb: 50 GiB\nDisk model: ACME HDD\nUnits: sectors\n";
        Computer computer = linux(BOARD + "Handle 0x000A, DMI type 127, 4 bytes\nEnd Of Table\n", command("HardDisk", "HARDDISK", "fdisk -l", fdisk));
        List<Component> disks = computer.getComponents("HARDDISK");
        // Those extra lines add no disks; only the two device headers count.
        assertEquals(2, disks.size());
        assertEquals("sda", disks.get(0).getName());
        assertEquals("sdb", disks.get(1).getName());
        assertEquals(2, ((com.allarel.inventory.HardDisk) disks.get(0)).getPartitions().size());
        assertEquals("sda2", ((com.allarel.inventory.HardDisk) disks.get(0)).getPartitions().get(1).getName());
    }

    /**
     * Builds a class element whose cmd attribute names the command and whose nested cmdData holds
     * that command's output in CDATA.
     */
    private static String command(String name, String key, String cmd, String output) {
        return "<class name=\"com.allarel.inventory." + name + "\" cmd=\"" + cmd + "\" mKey=\"" + key + "\"><cmdData cmd=\"" + cmd
                + "\"><![CDATA[" + output + "]]></cmdData></class>";
    }

    @Test
    public void softwareBlocksSplitIntoSoftwareAndPatchesWithoutDuplicates() throws Exception {
        // Four blocks split by blank lines: one with a line lacking an equals sign, an exact
        // repeat of it, an update whose name holds a KB number, and a last block with no trailing
        // blank line.
        SoftwareParser parser = new SoftwareParser("DisplayName=Office\nVersion=11\nPublisher=Acme\nInstallDate=20240102\nno equals sign\n\n"
                + "DisplayName=Office\nVersion=11\nPublisher=Acme\n\n"
                + "DisplayName=Security Update for Windows (kb123456)\nVersion=1\n\n"
                + "DisplayName=Last\nVersion=2\n");
        List<SoftwareItem> software = parser.getSoftwares();
        // The repeat is dropped and the update goes to the patches, leaving two software items,
        // the last block's included.
        assertEquals(2, software.size());
        assertEquals("Last", software.get(1).getSoftware().getName());
        assertEquals("Acme", software.get(0).getSoftware().getManufacturer());
        // The eight-digit year-month-day InstallDate is read into a Date.
        assertEquals("2024-01-02", new SimpleDateFormat("yyyy-MM-dd").format(software.get(0).getInstallDate()));
        assertEquals(1, parser.getPatches().size());
    }

    @Test
    public void patchBlocksGivePatchesWithTheirArticleNumber() throws Exception {
        // Two blocks share one HotfixID, only the first with a date; the last block uses a Q
        // prefix instead of KB.
        List<PatchItem> patches = PatchesParser.parse("HotfixID=KB2345678\nDescription=Security Update\nInstallDate=3/14/2014\n\n"
                + "HotfixID=KB2345678\nDescription=Security Update\n\nHotfixID=Q147222\n\n");
        // The repeated HotfixID gives a single patch, and it is the first block's, since its date
        // is kept.
        assertEquals(2, patches.size());
        // The article number keeps only the digits after the letter prefix, whether KB or Q.
        assertEquals("2345678", patches.get(0).getPatch().getKBID());
        assertEquals("Security Update", patches.get(0).getPatch().getDescription());
        // The month/day/year date, with a one-digit month, reads as the same day.
        assertEquals("2014-03-14", new SimpleDateFormat("yyyy-MM-dd").format(patches.get(0).getInstallDate()));
        assertEquals("147222", patches.get(1).getPatch().getKBID());
    }

    @Test
    public void windowsWmiBlocksAreMappedOntoTheirClass() throws Exception {
        // Sets CommonServlet's private static _config through reflection to a configuration on
        // src/main/webapp before any WMI parsing.
        Field config = CommonServlet.class.getDeclaredField("_config");
        config.setAccessible(true);
        config.set(null, new ServerCommonConfig("src/main/webapp"));
        // Blocks lie between separator lines: the first has an Unknown field, the second a speed
        // that is not a number, and a name line follows the last separator.
        List<InventoryObject> cpus = new HardwareParser().createInventoryObjects("PROCESSORS", "@@@###$$$%%%\nName=Xeon\nMaxClockSpeed=2400\n"
                + "NumberOfCores=4\nUnknown=1\n@@@###$$$%%%\n@@@###$$$%%%\nName=Atom\nMaxClockSpeed=fast\n@@@###$$$%%%\nName=dropped\n");
        // a block whose number does not read is left out, as are lines after the last separator
        assertEquals(1, cpus.size());
        Processor cpu = (Processor) cpus.get(0);
        assertEquals("Xeon", cpu.getName());
        assertEquals(2400, cpu.getSpeed());
        // The core count is read along with the name and speed, while the Unknown field is passed
        // over.
        assertEquals(4, cpu.getNumberOfCores());
        // BIOS text with a line but no separator gives an empty list.
        assertTrue(new HardwareParser().createInventoryObjects("BIOS", "Name=x\n").isEmpty());
    }
}
