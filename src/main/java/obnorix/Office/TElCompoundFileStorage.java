/*
 * Reads, creates and updates a sector-based compound file held in a TElStream, where sector index
 * i starts at FStreamOffset plus (i + 1) times the sector size because the header takes the first
 * sector slot. open and createNew set up the header and four internal streams: the FAT and Mini
 * FAT tables, the directory of 128-byte entries, and the mini stream whose location is kept in the
 * root entry; open then rebuilds the entry tree through readSiblings. Virtual streams grow and
 * shrink through allocateSectors, allocateMiniSectors, freeSectors and freeMiniSectors, which
 * rewrite table entries using -1 for free, -2 for end of chain, -3 for FAT sectors and -4 for
 * DIFAT sectors. flush pushes pending stream data, directory records and header counts back to the
 * file, and close releases everything, so the order is open or createNew, then changes, then flush
 * or close.
 */
package obnorix.Office;

import java.util.Arrays;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;

/**
 * All state lives in these fields and is shared by every method; close resets it and both open and
 * createNew call close first, so one instance can be reused for another stream.
 */
public class TElCompoundFileStorage extends TObject {
    protected TSBCompoundFileHeader FHeader = new TSBCompoundFileHeader();
    /**
     * Bytes per regular sector, 1 shl SectorShift: createNew uses 512 for version 3 and 4096 for
     * version 4, and open accepts shifts from 9 to 30.
     */
    protected int FSectorSize;
    protected int FMiniSectorSize;
    /**
     * Copied from the header's MiniStreamCutoffSize; createNew sets 0x1000.
     */
    protected int FMiniSectorCutoffSize;
    protected TElStream FStream;
    /**
     * Stream position where the header starts, captured by open or createNew; every header and
     * sector offset is relative to it, so the compound file can sit inside a larger stream.
     */
    protected long FStreamOffset;
    protected boolean FIsReadOnly;
    /**
     * Set when header fields change; flush writes the header only while it is set and clears it
     * afterwards.
     */
    protected boolean FHeaderChanged;
    protected TElCompoundFileTableStream FFATStream;
    protected TElCompoundFileDirectoryStream FDirectoryStream;
    protected TElCompoundFileTableStream FMiniFATStream;
    protected TElCompoundFileVirtualStream FMiniStream;
    /**
     * Virtual streams walked by flush and close; close frees each one after detaching it from its
     * entry.
     */
    protected ArrayList FStreamList = new ArrayList();
    /**
     * Entries indexed by SID, the number of their 128-byte record in the directory stream; null
     * slots are free SIDs for getNewSID, and setEntry grows the array on demand.
     */
    protected TElCompoundFileCustomEntry[] FEntries = new TElCompoundFileCustomEntry[0];
    /**
     * When set, close frees FStream; otherwise the caller keeps ownership and close only drops the
     * reference.
     */
    protected boolean FOwnStream;
    /**
     * Index of the last DIFAT sector in the chain, or -2 while the header's 109 DIFAT slots are
     * the only ones; allocateFATSector appends to the sector it names.
     */
    protected int FDIFSectorLast;
    /**
     * Search hint for allocateSectors, which begins scanning at the FAT sector that holds this
     * index; freeSectors lowers it and allocateSectors moves it to the last sector it took.
     */
    protected int FFirstFreeSector;
    protected TElCompoundFileStorageEntry FRootEntry;

    /**
     * Appends count mini sectors to stream's chain by taking free Mini FAT entries in index order,
     * scanning the Mini FAT one sector at a time from its start and appending an all-free sector
     * when the table runs out. Each taken entry becomes -2 and the previous tail is linked to it,
     * so the chain stays terminated after every step. Throws on a read-only storage.
     */
    protected final void allocateMiniSectors(TElCompoundFileVirtualStream stream, int count) {
        byte[] sector = new byte[0];
        int lastMiniFATSector;
        int curPos = 0;
        if (FIsReadOnly) {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }

        try {
            // Locate the last sector of the stream
            if (stream.FSectorsCount <= 0) {
                // -1 means the stream has no mini sectors yet, so the first sector found starts a
                // new chain and no link is written.
                lastMiniFATSector = -1;
            } else {
                lastMiniFATSector = stream.FSectors[stream.FSectorsCount - 1];
            }

            // Prepare the buffer
            int miniFATSectorItems = FSectorSize >>> 2;
            sector = new byte[FSectorSize];

            // Allocate Mini FAT sectors
            FMiniFATStream.FPosition = 0;
            // miniFATPosition is the mini sector number of the first entry in the buffered table
            // sector, advancing by FSectorSize / 4 entries each pass, e.g. 128 for 512-byte
            // sectors.
            int miniFATPosition = 0;
            while (count > 0) {
                // Read Mini FAT sector
                if (FMiniFATStream.getSize() != FMiniFATStream.FPosition) {
                    // The read advances FPosition by one sector, which the write-back at the end
                    // of the pass relies on.
                    if (FMiniFATStream.read(sector, FSectorSize) != FSectorSize) {
                        throw new EElCompoundFileReadError(734474, "Failed to read Mini FAT sector (%d)", (int) ((miniFATPosition & 0xFFFFFFFFL) / (miniFATSectorItems & 0xFFFFFFFFL)));
                    }
                } else {
                    // Prepare and write a new Mini FAT sector
                    SBBufferUtils.fillChar(sector, FSectorSize, (byte) 0xFF, 0);
                    // The new table sector is all 0xFF so every entry in it reads as free (-1);
                    // the write also moves the position one sector forward.
                    if (FMiniFATStream.write(sector, FSectorSize) != FSectorSize) {
                        throw new EElCompoundFileWriteError(734475, "Failed to write Mini FAT sector (%d)", (int) ((miniFATPosition & 0xFFFFFFFFL) / (miniFATSectorItems & 0xFFFFFFFFL)));
                    }
                }

                // Find free sectors in the current MiniFAT sector
                boolean modified = false;
                curPos = 0;
                while (sector.length > curPos) {
                    // A slot is free only when all four bytes are 0xFF, that is, when it holds -1.
                    if ((sector[curPos] & 0xFF) == 0xFF) {
                        if ((sector[curPos + 1] & 0xFF) == 0xFF) {
                            if ((sector[curPos + 2] & 0xFF) == 0xFF) {
                                if ((sector[curPos + 3] & 0xFF) == 0xFF) {
                                    // Worked example with 512-byte sectors: a free slot at byte 20
                                    // of the second table sector gives 128 + 20 / 4 = mini sector
                                    // 133.
                                    int freeMiniSector = miniFATPosition + (curPos >>> 2);
                                    // Mark the found sector as the end of the chain
                                    SBBufferUtils.writeDWordToByteArrayLE(-2, sector, curPos);
                                    // Add the found sector to the stream
                                    stream.addSector(freeMiniSector);
                                    // Link the found sector to the last sector in the chain
                                    if (((lastMiniFATSector ^ 0x80000000) <= 2147483642) && ((lastMiniFATSector ^ 0x80000000) >= (miniFATPosition ^ 0x80000000))
                                            && (((lastMiniFATSector & 0xFFFFFFFFL) - (miniFATPosition & 0xFFFFFFFFL)) < (miniFATSectorItems & 0xFFFFFFFFL))) {
                                        // The previous tail is a real sector number (unsigned
                                        // value at most 0xFFFFFFFA, so not -1 or -2) and its entry
                                        // lies in the buffered table sector, so it is patched in
                                        // the buffer at byte (tail - miniFATPosition) * 4.
                                        SBBufferUtils.writeDWordToByteArrayLE(freeMiniSector, sector, (lastMiniFATSector - miniFATPosition) << 2);
                                    } else if ((lastMiniFATSector ^ 0x80000000) <= 2147483642) {
                                        // The tail's entry lies in another table sector, so it is
                                        // written straight into the Mini FAT stream at tail * 4
                                        // and the scan position is restored afterwards.
                                        long prevPos = FMiniFATStream.getPosition();
                                        FMiniFATStream.setPosition((lastMiniFATSector << 2) & 0xFFFFFFFFL);
                                        if (FMiniFATStream.write(freeMiniSector) != 4) {
                                            throw new EElCompoundFileWriteError(734477, "Failed to write Mini FAT (%d)", lastMiniFATSector);
                                        }

                                        FMiniFATStream.setPosition(prevPos);
                                    }
                                    // The new sector becomes the tail that the next sector found
                                    // links to.
                                    lastMiniFATSector = freeMiniSector;
                                    modified = true;

                                    count--;
                                    // Stopping here leaves the rest of the buffered sector
                                    // untouched; the modified buffer is still written back below.
                                    if (count <= 0) {
                                        break;
                                    }

                                }
                            }
                        }
                    }
                    curPos += 4;
                }

                // Update the current MiniFAT sector if any changes have been made
                if (modified) {
                    // Step back one sector, the one just read or appended, and overwrite it with
                    // the updated entries.
                    FMiniFATStream.setPosition(FMiniFATStream.getPosition() - FSectorSize);
                    if (FMiniFATStream.write(sector, FSectorSize) != FSectorSize) {
                        throw new EElCompoundFileWriteError(734475, "Failed to write Mini FAT sector (%d)", (int) ((miniFATPosition & 0xFFFFFFFFL) / (miniFATSectorItems & 0xFFFFFFFFL)));
                    }
                }

                miniFATPosition += miniFATSectorItems;
            }
        } finally {
            SBUtils.releaseArray(new byte[][] {sector});
        }
    }

    /**
     * Adds one FAT sector at the first sector index past the end of the file and records it in the
     * DIFAT: in a free header slot while no DIFAT sector exists, otherwise in a free slot of the
     * last DIFAT sector, and failing that in a new DIFAT sector placed at that index, which pushes
     * the FAT sector to the next index. $parent only carries the storage instance for this helper
     * of allocateSectors. The new FAT sector is written with every entry -1, its own FAT entry
     * becomes -3, and a new DIFAT sector's entry becomes -4.
     */
    public static final void $allocateSectors$794$allocateFATSector(final CompoundFileStorageNestedVars219 $parent) {
        byte[] sector = new byte[0];
        byte[] buffer = new byte[0];
        int lastSectorIndex = -1;
        byte[] buffer2 = new byte[0];

        if ($parent.$self.FIsReadOnly) {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        try {
            sector = new byte[$parent.$self.FSectorSize];
            // All 0xFF bytes: as a FAT sector every entry starts free (-1), and as a new DIFAT
            // sector every slot starts empty.
            SBBufferUtils.fillChar(sector, $parent.$self.FSectorSize, (byte) 0xFF, 0);

            // Determine the sector to be allocated
            int sector2alloc = (int) ((SBStreams.streamSize($parent.$self.FStream) - $parent.$self.FStreamOffset - 1) / $parent.$self.FSectorSize);

            // Check if there is a free slot in the DIFAT
            int PDI;
            // sector2alloc, computed above, is the first index past the file's end: with 512-byte
            // sectors, offset 0 and a 1536-byte file (header plus sectors 0 and 1), (1536 - 1) /
            // 512 = 2. With no DIFAT sector yet, the header's DIFAT slots are searched for -1.
            if ($parent.$self.FDIFSectorLast == -2) {
                PDI = -1;
                // The index is raised before each test, so slots 0 through 108 are all checked
                // before PDI becomes -1.
                while (true) {
                    PDI++;
                    if ($parent.$self.FHeader.DIFAT[PDI] == -1) {
                        break;
                    }
                    if (PDI >= 108) {
                        PDI = -1;
                        break;
                    }
                }

                // No free header slot: the new sector becomes the first DIFAT sector and the FAT
                // sector is placed after it further down.
                if (PDI < 0) {
                    // Free cells not detected, create new DIFAT sector
                    $parent.$self.FHeader.FirstDIFATSector = sector2alloc;
                } else {
                    $parent.$self.FHeader.DIFAT[PDI] = sector2alloc;
                }
            } else {
                buffer = new byte[$parent.$self.FSectorSize];

                // Load the current last DIFAT sector to look for a free slot in it.
                $parent.$self.FStream.setPosition($parent.$self.FStreamOffset + (($parent.$self.FDIFSectorLast + 1) & 0xFFFFFFFFL) * $parent.$self.FSectorSize);
                if ($parent.$self.FStream.read(buffer, 0, $parent.$self.FSectorSize) != $parent.$self.FSectorSize) {
                    throw new EElCompoundFileReadError(734468, "Failed to read DIFAT sector (%d)", $parent.$self.FDIFSectorLast);
                }

                // Look for a free slot; the last slot of the sector links to the next DIFAT sector
                for (PDI = 0; buffer.length - 4 > PDI; PDI += 4) {
                    if ((buffer[PDI] & 0xFF) == 0xFF) {
                        if ((buffer[PDI + 1] & 0xFF) == 0xFF) {
                            if ((buffer[PDI + 2] & 0xFF) == 0xFF) {
                                if ((buffer[PDI + 3] & 0xFF) == 0xFF) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Reaching the last slot means no free slot was found, since that slot is reserved
                // for the link to the next DIFAT sector.
                if (buffer.length - 4 <= PDI) {
                    PDI = -1;
                }
                if (!(PDI < 0)) {
                    SBBufferUtils.writeDWordToByteArrayLE(sector2alloc, buffer, PDI);
                } else {
                    // Full sector: its link slot now points at sector2alloc, which becomes the
                    // next DIFAT sector in the chain below.
                    SBBufferUtils.writeDWordToByteArrayLE(sector2alloc, buffer, buffer.length - 4);
                }
                $parent.$self.FStream.setPosition($parent.$self.FStreamOffset + (($parent.$self.FDIFSectorLast + 1) & 0xFFFFFFFFL) * $parent.$self.FSectorSize);
                try {
                    $parent.$self.FStream.write(buffer, 0, $parent.$self.FSectorSize);
                } catch (Exception $ex) {
                    // defaultExceptionHandler decides the outcome: false turns the failure into
                    // the storage's own write error, true rethrows the original exception; the
                    // same pattern repeats for each raw stream write in this class.
                    if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                        throw new EElCompoundFileWriteError(734469, "Failed to write DIFAT sector (%d)", $parent.$self.FDIFSectorLast);
                    } else {
                        throw $ex;
                    }
                }
            }

            // Create new DIFAT sector
            if (PDI < 0) {
                // A new DIFAT sector is needed: count it and make it the chain's new tail before
                // writing it.
                $parent.$self.FHeader.DIFATSectorsCount++;

                // Write new DIFAT sector
                $parent.$self.FDIFSectorLast = sector2alloc;
                // Writing the all-free sector at index sector2alloc lengthens the file by one
                // sector, which the size calculation further down depends on.
                $parent.$self.FStream.setPosition($parent.$self.FStreamOffset + (sector2alloc + 1 & 0xFFFFFFFFL) * $parent.$self.FSectorSize);
                try {
                    $parent.$self.FStream.write(sector, 0, $parent.$self.FSectorSize);
                } catch (Exception $ex) {
                    if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                        throw new EElCompoundFileWriteError(734469, "Failed to write DIFAT sector (%d)", sector2alloc);
                    } else {
                        throw $ex;
                    }
                }

                // Mark the end of the DIFAT chain in the new DIFAT sector
                lastSectorIndex = sector2alloc;
                // Offset (sector2alloc + 2) * size - 4 is the last four bytes of the new DIFAT
                // sector, its next-DIFAT link, set to -2 to end the chain.
                $parent.$self.FStream.setPosition($parent.$self.FStreamOffset + (sector2alloc + 2 & 0xFFFFFFFFL) * $parent.$self.FSectorSize - 4);
                try {
                    buffer2 = new byte[4];
                    SBBufferUtils.writeDWordToByteArrayLE(-2, buffer2, 0);
                    $parent.$self.FStream.write(buffer2, 0, 4);
                } catch (Exception $ex) {
                    if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                        throw new EElCompoundFileWriteError(734469, "Failed to write DIFAT sector (%d)", lastSectorIndex);
                    } else {
                        throw $ex;
                    }
                }

                // Store the FAT sector that follows the new DIFAT sector in its first slot
                sector2alloc = (int) ((SBStreams.streamSize($parent.$self.FStream) - $parent.$self.FStreamOffset - 1) / $parent.$self.FSectorSize);
                // The file has grown by the DIFAT sector, so the recomputed sector2alloc is again
                // the first index past the end; it is stored in the first slot of the new DIFAT
                // sector as the FAT sector it lists.
                $parent.$self.FStream.setPosition($parent.$self.FStreamOffset + (lastSectorIndex + 1 & 0xFFFFFFFFL) * $parent.$self.FSectorSize);
                try {
                    buffer2 = new byte[4];
                    SBBufferUtils.writeDWordToByteArrayLE(sector2alloc, buffer2, 0);
                    $parent.$self.FStream.write(buffer2, 0, 4);
                } catch (Exception $ex) {
                    if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                        throw new EElCompoundFileWriteError(734469, "Failed to write DIFAT sector (%d)", lastSectorIndex);
                    } else {
                        throw $ex;
                    }
                }
            }

            // Header counters or DIFAT slots changed, so flush must rewrite the header.
            $parent.$self.FHeaderChanged = true;

            // Mark the FAT table sector as used
            $parent.$self.FHeader.FATSectorsCount++;
            // Position at the old end of the FAT stream before adding the sector, so the write
            // below fills the new sector.
            $parent.$self.FFATStream.setPosition($parent.$self.FFATStream.getSize());
            $parent.$self.FFATStream.addSector(sector2alloc);
            // FSize follows the sector count so the new sector lies inside the stream, e.g. 3
            // sectors of 512 bytes give 1536.
            $parent.$self.FFATStream.FSize = $parent.$self.FFATStream.FSectorsCount * $parent.$self.FSectorSize;

            // Write the new FAT sector with every entry free.
            if ($parent.$self.FFATStream.write(sector, $parent.$self.FSectorSize) != $parent.$self.FSectorSize) {
                throw new EElCompoundFileWriteError(734471, "Failed to write FAT sector (%d)", sector2alloc);
            }

            // The FAT entry at sector2alloc * 4 gets -3, marking the sector as FAT data;
            // allocateSectors only takes -1 entries, so it never hands this sector out.
            $parent.$self.FFATStream.setPosition((sector2alloc << 2) & 0xFFFFFFFFL);
            if ($parent.$self.FFATStream.write(-3) != 4) {
                throw new EElCompoundFileWriteError(734473, "Failed to write FAT (%d)", -3);
            }
            // Mark the new DIFAT sector as a DIFAT sector
            if (lastSectorIndex != -1) {
                // lastSectorIndex stays -1 unless a DIFAT sector was created, whose own FAT entry
                // becomes -4.
                $parent.$self.FFATStream.setPosition((lastSectorIndex << 2) & 0xFFFFFFFFL);
                if ($parent.$self.FFATStream.write(-4) != 4) {
                    throw new EElCompoundFileWriteError(734473, "Failed to write FAT (%d)", lastSectorIndex);
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][] {sector});
            SBUtils.releaseArray(new byte[][] {buffer});
            SBUtils.releaseArray(new byte[][] {buffer2});
        }
    }

    /**
     * Appends count regular sectors to stream's chain by scanning the FAT for free (-1) entries,
     * starting at the FAT sector that holds FFirstFreeSector and adding FAT sectors through
     * allocateFATSector when the table runs out. Each taken entry becomes -2 and the old tail is
     * linked to it, the file is lengthened to cover the sector, and only the last sector allocated
     * is zero-filled on disk. The FAT stream itself is rejected, since its sectors come from
     * allocateFATSector.
     */
    final protected void allocateSectors(TElCompoundFileVirtualStream stream, int count) {
        CompoundFileStorageNestedVars219 $parent = new CompoundFileStorageNestedVars219();
        byte[] sector = new byte[0];
        int lastSectorIndex;
        int sectorIndex = -1;
        $parent.$self = this;

        if ($parent.$self.FFATStream == stream) {
            throw new EElCompoundFileError(734490, "Cannot allocate sectors for the FAT stream");
        }

        if ($parent.$self.FIsReadOnly) {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }
        try {
            // -1 means an empty chain: the first sector found starts it and no link is written.
            if (stream.FSectorsCount <= 0) {
                lastSectorIndex = -1;
            } else {
                lastSectorIndex = stream.FSectors[stream.FSectorsCount - 1];
            }
            int FATSectorItems = $parent.$self.FSectorSize >>> 2;

            sector = new byte[$parent.$self.FSectorSize];

            int curPos = 0;

            // Start searching at the FAT sector that holds the first free sector
            int fatSectorNumber = (int) (($parent.$self.FFirstFreeSector & 0xFFFFFFFFL) / (FATSectorItems & 0xFFFFFFFFL));
            // Example with 512-byte sectors (128 entries each): FFirstFreeSector 300 gives FAT
            // sector 2, so the scan starts at byte 1024 of the FAT stream.
            $parent.$self.FFATStream.FPosition = $parent.$self.FSectorSize * (fatSectorNumber & 0xFFFFFFFFL);
            // SectorLeft is the sector number of the first entry in the buffered FAT sector, 256
            // in the example above.
            int SectorLeft = fatSectorNumber * FATSectorItems;
            while (count > 0) {
                // At the end of the FAT stream a new FAT sector is added; the position is saved
                // and restored because allocateFATSector moves it, so the read below gets the new
                // sector.
                if ($parent.$self.FFATStream.getSize() == $parent.$self.FFATStream.FPosition) {
                    long prevPos = $parent.$self.FFATStream.getPosition();
                    $allocateSectors$794$allocateFATSector($parent);
                    $parent.$self.FFATStream.setPosition(prevPos);
                }

                // Reading advances the position by one sector, which the write-back after the scan
                // relies on.
                if ($parent.$self.FFATStream.read(sector, $parent.$self.FSectorSize) != $parent.$self.FSectorSize) {
                    throw new EElCompoundFileReadError(734470, "Failed to read FAT sector (%d)", (int) ((SectorLeft & 0xFFFFFFFFL) / (FATSectorItems & 0xFFFFFFFFL)));
                }

                boolean modified = false;
                curPos = 0;
                while (sector.length > curPos) {
                    if ((sector[curPos] & 0xFF) == 0xFF) {
                        if ((sector[curPos + 1] & 0xFF) == 0xFF) {
                            if ((sector[curPos + 2] & 0xFF) == 0xFF) {
                                if ((sector[curPos + 3] & 0xFF) == 0xFF) {
                                    // Get free sector number
                                    sectorIndex = SectorLeft + (curPos >>> 2);
                                    // The free entry becomes -2 so the newest sector ends the
                                    // chain; its number is SectorLeft plus the slot index, e.g.
                                    // 256 + 40 / 4 = 266.
                                    SBBufferUtils.writeDWordToByteArrayLE(-2, sector, curPos);
                                    // Add the found sector to the stream
                                    stream.addSector(sectorIndex);

                                    // Link the last sector of the chain with the found sector
                                    if (((lastSectorIndex ^ 0x80000000) <= 2147483642) && ((lastSectorIndex ^ 0x80000000) >= (SectorLeft ^ 0x80000000)) && (((lastSectorIndex & 0xFFFFFFFFL) - (SectorLeft & 0xFFFFFFFFL)) < (FATSectorItems & 0xFFFFFFFFL))) {
                                        // The old tail is a real sector (unsigned at most
                                        // 0xFFFFFFFA) whose entry lies in the buffered FAT sector,
                                        // so it is patched in the buffer.
                                        SBBufferUtils.writeDWordToByteArrayLE(sectorIndex, sector, ((lastSectorIndex - SectorLeft) << 2));
                                    } else if ((lastSectorIndex ^ 0x80000000) <= 2147483642) {
                                        // The old tail's entry lies in another FAT sector, so it
                                        // is written through the FAT stream and the scan position
                                        // is restored.
                                        long prevPos = $parent.$self.FFATStream.getPosition();
                                        $parent.$self.FFATStream.setPosition((lastSectorIndex << 2) & 0xFFFFFFFFL);
                                        if ($parent.$self.FFATStream.write(sectorIndex) != 4) {
                                            throw new EElCompoundFileWriteError(734473, "Failed to write FAT (%d)", lastSectorIndex);
                                        }
                                        $parent.$self.FFATStream.setPosition(prevPos);
                                    }

                                    // Expand the file if it is too small
                                    long sectorOffset = $parent.$self.FStreamOffset + ((sectorIndex + 2 & 0xFFFFFFFFL) * $parent.$self.FSectorSize);
                                    // sectorOffset is the end of the new sector, (index + 2) *
                                    // size past the offset because the header fills the first
                                    // slot; the stream is lengthened to it, after pulling the
                                    // position back if it lies beyond that point.
                                    if (SBStreams.streamSize($parent.$self.FStream) < sectorOffset) {
                                        if ($parent.$self.FStream.getPosition() > sectorOffset) {
                                            $parent.$self.FStream.setPosition(sectorOffset);
                                        }
                                        $parent.$self.FStream.setLength(sectorOffset);
                                    }

                                    // Update first free FAT sector
                                    $parent.$self.FFirstFreeSector = sectorIndex;
                                    modified = true;

                                    count--;
                                    if (count <= 0) {
                                        // On the last sector the loop stops before lastSectorIndex
                                        // moves; the modified buffer is still written back below.
                                        break;
                                    }
                                    lastSectorIndex = sectorIndex;
                                }
                            }
                        }
                    }

                    curPos += 4;
                }
                if (modified) {
                    // Step back over the sector just read and overwrite it with the updated
                    // entries.
                    $parent.$self.FFATStream.setPosition($parent.$self.FFATStream.getPosition() - $parent.$self.FSectorSize);
                    if ($parent.$self.FFATStream.write(sector, $parent.$self.FSectorSize) != $parent.$self.FSectorSize) {
                        throw new EElCompoundFileWriteError(734473, "Failed to write FAT sector (%d)", (int) ((SectorLeft & 0xFFFFFFFFL) / (FATSectorItems & 0xFFFFFFFFL)));
                    }
                }
                SectorLeft += FATSectorItems;
            }

            // Clear the last allocated sector
            if (sectorIndex != -1) {
                // Only sectorIndex, the last sector taken, is overwritten with zeros here;
                // sectorIndex stays -1 when no sector was taken.
                system.fillchar(sector, $parent.$self.FSectorSize, (byte) 0);
                $parent.$self.FStream.setPosition($parent.$self.FStreamOffset + (((sectorIndex + 1) & 0xFFFFFFFFL) * $parent.$self.FSectorSize));
                try {
                    $parent.$self.FStream.write(sector, 0, $parent.$self.FSectorSize);
                } catch (Exception $ex) {
                    if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                        throw new EElCompoundFileWriteError(734478, "Failed to write sector (%d)", sectorIndex);
                    } else {
                        throw $ex;
                    }
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][] {sector});
        }
    }

    /**
     * Flushes pending changes first, then detaches each open virtual stream from its entry and
     * storage before freeing it, frees every entry, drops the internal streams and resets the
     * fields, freeing FStream only when owned. On a storage that was never opened, flush returns
     * at once and the rest only resets fields.
     */
    final public void close() {
        TElCompoundFileVirtualStream stream;
        int index = 0;

        flush();
        int lastIndex = FStreamList.getCount() - 1;
        for (index = 0; index <= lastIndex; index++) {
            stream = (TElCompoundFileVirtualStream) FStreamList.getItem(index);
            if (stream.FStreamEntry != null) {
                // The link is cleared on both sides so the entry no longer points at the stream
                // being freed.
                stream.FStreamEntry.FStream = null;
                stream.FStreamEntry = null;
            }
            stream.FStorage = null;
            SBUtils.freeAndNil(new Object[] {stream});
        }
        FStreamList.clear();
        lastIndex = (FEntries != null ? FEntries.length : 0) - 1;
        for (index = 0; index <= lastIndex; index++) {
            if (FEntries[index] != null) {
                FEntries[index].Free();
                FEntries[index] = null;
            }
        }
        FEntries = new TElCompoundFileCustomEntry[0];
        FRootEntry = null;
        FFATStream = null;
        FMiniFATStream = null;
        FMiniStream = null;
        FDirectoryStream = null;
        FDIFSectorLast = -2;
        FFirstFreeSector = 0;

        if (!FOwnStream) {
            FStream = null;
        } else {
            Object[] streamRef = {FStream};
            SBUtils.freeAndNil(streamRef);
            FStream = (TElStream) streamRef[0];
        }
        FStreamOffset = 0;
        FOwnStream = false;
        FIsReadOnly = false;
        FHeaderChanged = false;
    }

    @Override
    public void Destroy() {
        // close runs first because it still walks FStreamList, which is freed next.
        close();
        Object[] listRef = {FStreamList};
        SBUtils.freeAndNil(listRef);
        FStreamList = (ArrayList) listRef[0];
        FEntries = new TElCompoundFileCustomEntry[0];
        super.Destroy();
    }

    /**
     * Writes pending state back in dependency order: each virtual stream first, then the root
     * entry's mini stream location, then changed directory records, then header fields derived
     * from the internal streams, and the header last. Does nothing without a stream or on a
     * read-only storage.
     */
    final public void flush() {
        long secCnt = 0;
        int index = 0;

        if ((FStream == null) || (FIsReadOnly)) {
            return;
        }

        int lastIndex = FStreamList.getCount() - 1;
        for (index = 0; index <= lastIndex; index++) {
            ((TElCompoundFileVirtualStream) FStreamList.getItem(index)).flush();
        }
        // The root record holds the mini stream's first sector and size; when either differs it is
        // updated, with -2 as the start of an empty mini stream, and the root is marked changed.
        if (FRootEntry != null && FMiniStream != null) {
            if (FMiniStream.getSize() != FRootEntry.FDirEntry.StreamSize || FMiniStream.FSectorsCount > 0 && FRootEntry.FDirEntry.StartingSector != FMiniStream.FSectors[0] || FMiniStream.FSectorsCount <= 0 && FRootEntry.FDirEntry.StartingSector != -2) {
                if (FMiniStream.FSectorsCount <= 0) {
                    FRootEntry.FDirEntry.StartingSector = -2;
                } else {
                    FRootEntry.FDirEntry.StartingSector = FMiniStream.FSectors[0];
                }
                FRootEntry.FDirEntry.StreamSize = FMiniStream.getSize();
                FRootEntry.FChanged = true;
            }
        }
        // Sibling, child and color changes in the tree are copied into the records before any
        // record is written.
        updateDirectoryEntries();
        lastIndex = (FEntries != null ? FEntries.length : 0) - 1;
        for (index = 0; index <= lastIndex; index++) {
            if ((FEntries[index] != null) && (FEntries[index].FChanged)) {
                // Holds the directory stream's byte size; a record at SID * 128 beyond it grows
                // the stream first, e.g. SID 10 needs 1280 bytes.
                long sectorSize = FDirectoryStream.getSize();
                if (((FEntries[index].FSID << 7) & 0xFFFFFFFFL) > sectorSize) {
                    FDirectoryStream.setSize((FEntries[index].FSID << 7) & 0xFFFFFFFFL);
                }
                FDirectoryStream.setPosition((FEntries[index].FSID << 7) & 0xFFFFFFFFL);

                // Each record is 128 bytes, so any other result counts as a failed write.
                if (FDirectoryStream.write(FEntries[index].FDirEntry) != 128) {
                    throw new EElCompoundFileWriteError(734481, "Failed to write directory entry (%d)", FEntries[index].FSID);
                }
            }
        }
        // Header counts and first-sector fields are resynchronised from the internal streams, each
        // setting FHeaderChanged only when it differs.
        secCnt = FFATStream.FSectorsCount;
        if ((FHeader.FATSectorsCount & 0xFFFFFFFFL) != secCnt) {
            FHeader.FATSectorsCount = FFATStream.FSectorsCount;
            FHeaderChanged = true;
        }
        if ((FDirectoryStream != null) && (FDirectoryStream.FSectorsCount > 0) && (FDirectoryStream.FSectors[0] != FHeader.FirstDirectorySector)) {
            FHeader.FirstDirectorySector = FDirectoryStream.FSectors[0];
            FHeaderChanged = true;
        }
        // The directory sector count is kept only for major versions above 3.
        if ((FHeader.MajorVersion & 0xFFFF) > 3) {
            if ((FDirectoryStream != null) && ((FHeader.DirectorySectorsCount & 0xFFFFFFFFL) != FDirectoryStream.FSectorsCount)) {
                FHeader.DirectorySectorsCount = FDirectoryStream.FSectorsCount;
                FHeaderChanged = true;
            }
        }
        if (FMiniFATStream != null) {
            if ((0xFFFFFFFFL & FHeader.MiniFATSectorsCount) != FMiniFATStream.FSectorsCount) {
                FHeader.MiniFATSectorsCount = FMiniFATStream.FSectorsCount;
                FHeaderChanged = true;
            }
        }
        if ((FMiniFATStream != null) && (FMiniFATStream.FSectorsCount > 0)) {
            if (FMiniFATStream.FSectors[0] != FHeader.FirstMiniFATSector) {
                FHeader.FirstMiniFATSector = FMiniFATStream.FSectors[0];
                FHeaderChanged = true;
            }
        }
        // The header goes last so it reflects every count updated above.
        if (FHeaderChanged) {
            writeHeader();
            FHeaderChanged = false;
        }
    }

    /**
     * Drops the last count mini sectors of stream's chain: their Mini FAT entries become -1 and
     * the new tail gets -2. count is capped at the chain length; e.g. freeing 2 of 5 frees
     * sectors[3] and sectors[4] and ends the chain at sectors[2], while freeing all writes no end
     * marker.
     */
    protected final void freeMiniSectors(TElCompoundFileVirtualStream stream, int count) {
        if (FIsReadOnly) {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }

        if (stream.FSectorsCount < count) {
            count = stream.FSectorsCount;
        }

        for (int index = stream.FSectorsCount - count; index <= stream.FSectorsCount - 1; index++) {
            FMiniFATStream.setPosition((stream.FSectors[index] << 2) & 0xFFFFFFFFL);
            if (FMiniFATStream.write(-1) != 4) {
                throw new EElCompoundFileWriteError(734477, "Failed to write Mini FAT (%d)", stream.FSectors[index]);
            }
        }
        // Only the count shrinks; the values past it in FSectors stay but are no longer part of
        // the chain.
        stream.FSectorsCount -= count;

        if (stream.FSectorsCount > 0) {
            FMiniFATStream.setPosition((stream.FSectors[stream.FSectorsCount - 1] << 2) & 0xFFFFFFFFL);
            if (FMiniFATStream.write(-2) != 4) {
                throw new EElCompoundFileWriteError(734477, "Failed to write Mini FAT (%d)", stream.FSectors[stream.FSectorsCount - 1]);
            }
        }
    }

    /**
     * Works like freeMiniSectors for regular sectors through the FAT, and also lowers
     * FFirstFreeSector so allocateSectors starts its next search low enough to reuse the freed
     * sectors.
     */
    protected final void freeSectors(TElCompoundFileVirtualStream stream, int count) {
        if (FIsReadOnly) {
            throw new EElCompoundFileError(734465, "Cannot write data (storage is read-only)");
        }

        if (stream.FSectorsCount < count) {
            count = stream.FSectorsCount;
        }

        for (int index = stream.FSectorsCount - count; index <= stream.FSectorsCount - 1; index++) {
            // Update the minimum FAT sector index
            if ((stream.FSectors[index] ^ 0x80000000) < (FFirstFreeSector ^ 0x80000000)) {
                FFirstFreeSector = stream.FSectors[index];
            }

            // Update the FAT
            FFATStream.setPosition((stream.FSectors[index] << 2) & 0xFFFFFFFFL);
            if (FFATStream.write(-1) != 4) {
                throw new EElCompoundFileWriteError(734473, "Failed to write FAT (%d)", stream.FSectors[index]);
            }
        }
        stream.FSectorsCount -= count;
        if (stream.FSectorsCount > 0) {
            FFATStream.setPosition((stream.FSectors[stream.FSectorsCount - 1] << 2) & 0xFFFFFFFFL);
            if (FFATStream.write(-2) != 4) {
                throw new EElCompoundFileWriteError(734473, "Failed to write FAT (%d)", stream.FSectors[stream.FSectorsCount - 1]);
            }
        }
    }

    /**
     * Major version read as unsigned 16 bits; open and createNew accept only 3 and 4.
     */
    final public int getFileVersion() {
        return (FHeader.MajorVersion & 0xFFFF);
    }

    /**
     * Returns the lowest SID whose slot is null, or the array length when all slots are used; e.g.
     * slots [root, A, null, B] give 2, and setEntry grows the array for the length case.
     */
    protected final int getNewSID() {
        int result = 0;
        while (((result & 0xFFFFFFFFL) < (FEntries != null ? FEntries.length : 0)) && (FEntries[result] != null)) {
            result++;
        }
        return result;
    }

    /**
     * Opens the named file with mode "rw" and hands it to createNew as an owned stream, so close
     * frees it.
     */
    final public void createNew(String fileName, int compoundFileVersion) {
        createNew(new TElFileStream(fileName, "rw", true), compoundFileVersion, true);
    }

    /**
     * The caller keeps ownership of stream.
     */
    final public void createNew(TElStream stream, int compoundFileVersion) {
        createNew(stream, compoundFileVersion, false);
    }

    /**
     * Starts a new empty compound file at stream's current position: version 3 gets 512-byte
     * sectors and version 4 gets 4096-byte sectors, both with 64-byte mini sectors. It reserves
     * the header sector, sets up empty internal streams and a root entry at SID 0, and writes the
     * header. Any open storage is closed first; a null stream or another version throws.
     */
    final public void createNew(TElStream stream, int compoundFileVersion, boolean ownStream) {
        TSBCompoundFileDirectoryEntry findDir = new TSBCompoundFileDirectoryEntry();
        int index = 0;
        byte[] sector = new byte[0];

        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        close();

        if (stream == null) {
            throw new EElCompoundFileError(734494, "No Stream Available");
        }

        // Validate the version
        if ((compoundFileVersion != 3) && (compoundFileVersion != 4)) {
            throw new EElCompoundFileStructureError(734497, "Unsupported file version");
        }

        try {
            SBRandom.sbRndSeed(SBUtils.emptyArray());
            // Assign the file stream
            FStream = stream;
            // The header is placed where the stream currently stands, and all later offsets add
            // this value.
            FStreamOffset = stream.getPosition();
            FOwnStream = ownStream;
            FIsReadOnly = false;

            // Initialize the header
            FHeader.initialize();
            SBBufferUtils.sbMove(SBCompoundFile.CompoundFileSignature, 0, FHeader.Signature, 0, 8);
            FHeader.MinorVersion = (short) 62;
            FHeader.MajorVersion = (short) (compoundFileVersion & 0xFFFF);
            FHeader.ByteOrder = (short) 0xFFFE;

            if (compoundFileVersion != 3) {
                FHeader.SectorShift = (short) 12;
            } else {
                FHeader.SectorShift = (short) 9;
            }
            FHeader.MiniSectorShift = (short) 6;

            FHeader.MiniStreamCutoffSize = 0x1000;

            FSectorSize = 1 << (FHeader.SectorShift & 0xFFFF);
            FMiniSectorSize = 1 << (FHeader.MiniSectorShift & 0xFFFF);
            FMiniSectorCutoffSize = FHeader.MiniStreamCutoffSize;

            // Reserve first sector
            sector = new byte[FSectorSize];

            try {
                // A zero sector holds the header slot so sector 0 starts one sector later;
                // writeHeader fills its first 512 bytes at the end.
                FStream.write(sector, 0, FSectorSize);
            } catch (Exception $ex) {
                if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                    throw new EElCompoundFileWriteError(734479, "Failed to write first sector");
                } else {
                    throw $ex;
                }
            }

            // Initialize the DIFAT
            for (index = 0; index <= 108; index++) {
                FHeader.DIFAT[index] = -1;
            }

            // -2 marks each of these chains as empty.
            FHeader.FirstDIFATSector = -2;
            FHeader.FirstDirectorySector = -2;
            FHeader.FirstMiniFATSector = -2;

            // No DIFAT sector yet, so allocateFATSector uses the header slots first.
            FDIFSectorLast = -2;

            // Create internal data streams
            FFATStream = new TElCompoundFileTableStream(this);

            FMiniFATStream = new TElCompoundFileTableStream(this);

            FDirectoryStream = new TElCompoundFileDirectoryStream(this);

            FMiniStream = new TElCompoundFileVirtualStream(this);

            // Create root entry
            findDir.initialize();
            // The name is ten characters; NameLength (10 << 1) + 2 = 22 counts two bytes per
            // character plus a two-byte terminator.
            SBUtils.strCopyTo("Root Entry", 1, findDir.Name, 0, 10);
            findDir.NameLength = (short) ((10 << 1) + 2);
            // Type 5 is the root type that open checks for; -1 links mean no siblings or child,
            // and start sector -2 means an empty mini stream.
            findDir.ObjectType = (byte) 5;
            findDir.ColorFlag = (byte) 1;
            findDir.LeftSiblingID = -1;
            findDir.RightSiblingID = -1;
            findDir.ChildID = -1;
            findDir.StartingSector = -2;

            // Record 0 is written through the directory stream; the header below takes whatever
            // first sector that stream then has.
            if (FDirectoryStream.write(findDir) != 128) {
                throw new EElCompoundFileWriteError(734483, "Failed to write root entry");
            }

            // All links start at the shared sentinel node, which stands for a missing neighbour.
            FRootEntry = new TElCompoundFileStorageEntry(this);
            FRootEntry.FLeftEntry = SBCompoundFile.SentinelNode;
            FRootEntry.FRightEntry = SBCompoundFile.SentinelNode;
            FRootEntry.FChildEntry = SBCompoundFile.SentinelNode;

            FRootEntry.init(0, findDir);

            setEntry(0, FRootEntry);

            // Prepare the header for writing
            FHeader.FATSectorsCount = FFATStream.FSectorsCount;
            // Header fields come from the internal streams as in flush, so the first header
            // matches what was allocated.
            if (FDirectoryStream.FSectorsCount > 0) {
                FHeader.FirstDirectorySector = FDirectoryStream.FSectors[0];
            }
            if (compoundFileVersion > 3) {
                FHeader.DirectorySectorsCount = FDirectoryStream.FSectorsCount;
            }
            FHeader.MiniFATSectorsCount = FMiniFATStream.FSectorsCount;
            if (FMiniFATStream.FSectorsCount > 0) {
                FHeader.FirstMiniFATSector = FMiniFATStream.FSectors[0];
            }

            // Write header
            writeHeader();

            FHeaderChanged = false;
        } finally {
            SBUtils.releaseArray(new byte[][] {sector});
        }
    }

    /**
     * Opens the file with mode "r" when read-only and "rw" otherwise, and passes it to open as an
     * owned stream.
     */
    final public void open(String fileName, boolean readOnly) {
        int mode = 0;

        close();
        if (!readOnly) {
            mode = 2;
        } else {
            mode = 0;
        }
        open(new TElFileStream(fileName, (mode == 0) ? "r" : "rw", false), true, readOnly);
    }

    final public void open(TElStream stream) {
        open(stream, false, false);
    }

    final public void open(TElStream stream, boolean ownStream) {
        open(stream, ownStream, false);
    }

    /**
     * Opens an existing compound file at stream's current position: validates the header, rebuilds
     * the FAT sector list from the header and the DIFAT chain, checks it against the header
     * counts, loads the Mini FAT, directory and mini stream, and reads the entry tree from the
     * root. Each mismatch throws a structure or read error, and close has already cleared any
     * earlier state.
     */
    final public void open(TElStream stream, boolean ownStream, boolean readOnly) {
        TSBCompoundFileDirectoryEntry mapped = new TSBCompoundFileDirectoryEntry();
        int[] ids = new int[0];
        int difatValSectors = 0;
        int such = 0;
        byte[] sector = new byte[0];

        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        close();
        if (stream == null) {
            throw new EElCompoundFileError(734494, "No Stream Available");
        }

        try {
            SBRandom.sbRndSeed(SBUtils.emptyArray());
            // Assign the file stream
            FStream = stream;
            FStreamOffset = FStream.getPosition();
            FOwnStream = ownStream;
            FIsReadOnly = readOnly;

            // Validate the stream size
            if (SBStreams.streamBytesRemaining(stream) < 8 * 64) {
                // 8 * 64 = 512 bytes, the size of the header read next.
                throw new EElCompoundFileReadError(734495, "File too small for compound file header");
            }

            // Read the header
            readHeader();
            // Validate the header
            if (!SBBufferUtils.compareMem(FHeader.Signature, SBCompoundFile.CompoundFileSignature)) {
                // The beta signature is accepted as well as the regular one.
                if (!SBBufferUtils.compareMem(FHeader.Signature, SBCompoundFile.CompoundFileSignatureBeta)) {
                    throw new EElCompoundFileStructureError(734496, "Invalid file signature");
                }
            }
            int fileVersion = (FHeader.MajorVersion & 0xFFFF);
            if ((fileVersion != 3) && (fileVersion != 4)) {
                throw new EElCompoundFileStructureError(734497, "Unsupported file version");
            }
            if ((FHeader.ByteOrder & 0xFFFF) != 0xFFFE) {
                throw new EElCompoundFileStructureError(734498, "Unsupported byte order");
            }
            // The sector shift must be 9 to 30 and the sector may not exceed the data after the
            // offset; the mini shift must be at least 6 and no larger than the sector shift.
            if ((FHeader.SectorShift & 0xFFFF) < 9) {
                throw new EElCompoundFileStructureError(734499, "Invalid sector size");
            }
            if (((FHeader.SectorShift & 0xFFFF) > 30) || ((1L << (FHeader.SectorShift & 0xFFFF)) > SBStreams.streamSize(FStream) - FStreamOffset)) {
                throw new EElCompoundFileStructureError(734499, "Invalid sector size");
            }
            if ((FHeader.MiniSectorShift & 0xFFFF) < 6) {
                throw new EElCompoundFileStructureError(734500, "Invalid mini sector size");
            }
            if ((FHeader.MiniSectorShift & 0xFFFF) > (FHeader.SectorShift & 0xFFFF)) {
                throw new EElCompoundFileStructureError(734500, "Invalid mini sector size");
            }

            FSectorSize = 1 << (FHeader.SectorShift & 0xFFFF);
            FMiniSectorSize = 1 << (FHeader.MiniSectorShift & 0xFFFF);
            FMiniSectorCutoffSize = FHeader.MiniStreamCutoffSize;

            // Create the FAT stream and initialize it with sectors from DIFAT
            FFATStream = new TElCompoundFileTableStream(this);
            // Only the first min(109, FATSectorsCount) header slots count and -1 slots are
            // skipped; e.g. FATSectorsCount 3 reads slots 0 to 2.
            int lastDifatIndex = (int) (SBUtils.min(109L, FHeader.FATSectorsCount & 0xFFFFFFFFL) - 1);
            for (difatValSectors = 0; difatValSectors <= lastDifatIndex; difatValSectors++) {
                if (FHeader.DIFAT[difatValSectors] != -1) {
                    FFATStream.addSector(FHeader.DIFAT[difatValSectors]);
                }
            }

            // Add sectors from the DIFAT chain
            difatValSectors = 0;
            FDIFSectorLast = FHeader.FirstDIFATSector;
            // A chain exists only when FirstDIFATSector is not -2; each DIFAT sector holds
            // FSectorSize / 4 slots, the last linking to the next sector.
            if (FDIFSectorLast != -2) {
                // Prepare a buffer for a single DIFAT sector
                ids = new int[FSectorSize / 4];
                sector = new byte[FSectorSize];

                // The count guard stops a looping or overlong chain: visiting more sectors than
                // the header states or than the file holds throws.
                long fileSectors = (SBStreams.streamSize(FStream) - FStreamOffset) / FSectorSize;
                do {
                    difatValSectors++;
                    if (((difatValSectors & 0xFFFFFFFFL) > (FHeader.DIFATSectorsCount & 0xFFFFFFFFL)) || ((difatValSectors & 0xFFFFFFFFL) > fileSectors)) {
                        throw new EElCompoundFileStructureError(734501, "Invalid number of DIFAT sectors");
                    }

                    // DIFAT sector n sits at offset + (n + 1) * size, after the header slot.
                    FStream.setPosition(FStreamOffset + ((FDIFSectorLast + 1 & 0xFFFFFFFFL) * FSectorSize));
                    if (FStream.read(sector, 0, FSectorSize) != FSectorSize) {
                        throw new EElCompoundFileReadError(734468, "Failed to read DIFAT sector (%d)", FDIFSectorLast);
                    }

                    // The sector bytes are copied into FSectorSize / 4 integer slots; all but the
                    // last name FAT sectors, with -1 marking unused ones.
                    SBBufferUtils.sbMove(sector, 0, ids, 0, FSectorSize);
                    if ((ids.length - 2) >= 0) {
                        for (such = 0; such <= ids.length - 2; such++) {
                            if (ids[such] != -1) {
                                FFATStream.addSector(ids[such]);
                            }
                        }
                    }
                    // The last slot links to the next DIFAT sector
                    if (ids[(ids != null ? ids.length : 0) - 1] == -2) {
                        // -2 in the link slot ends the chain.
                        break;
                    }

                    // Otherwise the link is followed; the count guard above rejects a cycle.
                    FDIFSectorLast = ids[(ids != null ? ids.length : 0) - 1];
                } while (true);
            }

            // With no chain difatValSectors is 0, so the header must also report zero DIFAT
            // sectors.
            if (FHeader.DIFATSectorsCount != difatValSectors) {
                throw new EElCompoundFileStructureError(734501, "Invalid number of DIFAT sectors");
            }

            // The FAT stream size is derived from its sector list, e.g. 2 sectors of 512 bytes
            // give 1024.
            FFATStream.FSize = FFATStream.FSectorsCount * FSectorSize;

            if (FFATStream.FSectorsCount != (FHeader.FATSectorsCount & 0xFFFFFFFFL)) {
                throw new EElCompoundFileStructureError(734502, "Invalid number of FAT sectors");
            }

            FMiniFATStream = new TElCompoundFileTableStream(this);
            // The Mini FAT and the directory stream follow their chains from the header's first
            // sectors.
            FMiniFATStream.init(FHeader.FirstMiniFATSector);

            if (FMiniFATStream.FSectorsCount != (FHeader.MiniFATSectorsCount & 0xFFFFFFFFL)) {
                throw new EElCompoundFileStructureError(734503, "Invalid number of Mini FAT sectors");
            }

            FDirectoryStream = new TElCompoundFileDirectoryStream(this);
            FDirectoryStream.init(FHeader.FirstDirectorySector);
            // The directory sector count is stored and checked only for versions above 3.
            if ((FHeader.MajorVersion & 0xFFFF) > 3) {
                if (FDirectoryStream.FSectorsCount != (FHeader.DirectorySectorsCount & 0xFFFFFFFFL)) {
                    throw new EElCompoundFileStructureError(734504, "Invalid number of directory entry sectors");
                }
            }

            // Read the root entry
            FDirectoryStream.setPosition(0);
            // The root is record 0 and must have type 5.
            mapped.initialize();
            if (FDirectoryStream.read(mapped) != 128) {
                throw new EElCompoundFileReadError(734482, "Failed to read root entry");
            }
            if ((mapped.ObjectType & 0xFF) != 5) {
                throw new EElCompoundFileStructureError(734505, "Invalid object type for root entry");
            }

            FRootEntry = new TElCompoundFileStorageEntry(this);
            FRootEntry.FLeftEntry = SBCompoundFile.SentinelNode;
            FRootEntry.FRightEntry = SBCompoundFile.SentinelNode;
            FRootEntry.FChildEntry = SBCompoundFile.SentinelNode;

            FRootEntry.init(0, mapped);

            setEntry(0, FRootEntry);

            // Open the MiniStream
            FMiniStream = new TElCompoundFileVirtualStream(this);
            // The root's start sector and size locate the mini stream.
            FMiniStream.init(mapped.StartingSector, mapped.StreamSize, false);
            // The root may have no siblings; its children are reached through ChildID.
            if ((mapped.LeftSiblingID != -1) || (mapped.RightSiblingID != -1)) {
                throw new EElCompoundFileStructureError(734518, "Root entry has sibling entries");
            }

            // Read entry child elements
            readSiblings(FRootEntry, mapped.ChildID);
        } finally {
            SBUtils.releaseArray(new int[][] {ids}, 0);
            SBUtils.releaseArray(new byte[][] {sector});
        }
    }

    /**
     * Reads the 512-byte header at FStreamOffset into FHeader; a short read throws.
     */
    protected final void readHeader() {
        byte[] buffer = new byte[0];

        try {
            FStream.setPosition(FStreamOffset);
            buffer = new byte[512];
            if ((buffer != null ? buffer.length : 0) != FStream.read(buffer, 0, (buffer != null ? buffer.length : 0))) {
                throw new EElCompoundFileReadError(734484, "Failed to read header");
            }

            SBCompoundFileBase.getCompoundFileHeaderFromByteArray(buffer, 0, FHeader);
        } finally {
            SBUtils.releaseArray(new byte[][] {buffer});
        }
    }

    /**
     * Loads directory record sid and its subtree into entry: storages (type 1) and streams (type
     * 2) are created, registered under their SID and added as children, a storage's own children
     * are read through its ChildID, and the left and right siblings are then read into the same
     * parent. -1 ends a branch, while other reserved values or types throw. A SID met twice makes
     * setEntry throw, which also stops a cyclic tree.
     */
    protected final void readSiblings(TElCompoundFileStorageEntry entry, int sid) {
        TElCompoundFileCustomEntry child = null;
        TSBCompoundFileDirectoryEntry fDirEntry = new TSBCompoundFileDirectoryEntry();

        if (sid == -1) {
            return;
        }

        // Unsigned values above 0xFFFFFFFA are reserved markers, not record numbers.
        if ((sid ^ 0x80000000) > 2147483642) {
            throw new EElCompoundFileStructureError(734507, "SID exceeds maximum limits (%d)", sid);
        }
        // Records are 128 bytes, so record sid starts at sid << 7, e.g. SID 3 at byte 384.
        FDirectoryStream.setPosition((sid << 7) & 0xFFFFFFFFL);

        fDirEntry.initialize();
        if (FDirectoryStream.read(fDirEntry) != 128) {
            throw new EElCompoundFileReadError(734480, "Failed to read directory entry (%d)", sid);
        }

        if ((fDirEntry.ObjectType & 0xFF) == 1) {
            child = new TElCompoundFileStorageEntry(this);
            child.init(sid, fDirEntry);
            setEntry(sid, child);
            entry.addChild(child);
            // Read the children of the storage
            readSiblings((TElCompoundFileStorageEntry) child, fDirEntry.ChildID);
        } else if ((fDirEntry.ObjectType & 0xFF) == 2) {
            child = new TElCompoundFileStreamEntry(this);
            child.init(sid, fDirEntry);
            setEntry(sid, child);
            entry.addChild(child);
        } else {
            throw new EElCompoundFileStructureError(734506, "Invalid object type for the directory entry (%d)", sid);
        }

        // Siblings share the parent, so both are read into entry rather than into child.
        readSiblings(entry, fDirEntry.LeftSiblingID);
        readSiblings(entry, fDirEntry.RightSiblingID);
    }

    /**
     * Stores entry under SID index, growing FEntries when needed to double its length, or to index
     * + 1 when doubling is not enough; e.g. length 0 and index 0 gives 1, length 4 and index 5
     * gives 8. A taken slot throws, so each SID is registered once.
     */
    protected final void setEntry(int index, TElCompoundFileCustomEntry entry) {
        if ((index & 0xFFFFFFFFL) >= (FEntries != null ? FEntries.length : 0)) {
            int newSize = (FEntries != null ? FEntries.length : 0) << 1;
            // Unsigned comparison of the doubled length with index.
            if ((newSize ^ 0x80000000) <= (0x80000000 ^ index)) {
                newSize = index + 1;
            }

            FEntries = Arrays.copyOf(FEntries, newSize);
        }
        if (FEntries[index] != null) {
            throw new EElCompoundFileError(734508, "SID already in use (%d)", index);
        }

        FEntries[index] = entry;
    }

    /**
     * Copies each entry's in-memory color and its left, right and child links into its directory
     * record, using the SID each linked node reports, and marks the entry changed when a link
     * differs. A color change alone does not mark the root (SID 0) as changed.
     */
    protected final void updateDirectoryEntries() {
        int index = 0;
        TElCompoundFileCustomEntry entry;
        int lastIndex = (FEntries != null ? FEntries.length : 0) - 1;
        for (index = 0; index <= lastIndex; index++) {
            entry = FEntries[index];
            if (entry == null) {
                continue;
            }

            if ((entry.FDirEntry.ColorFlag & 0xFF) != (entry.FColor & 0xFF)) {
                entry.FDirEntry.ColorFlag = (byte) (entry.FColor & 0xFF);
                if (entry.FSID != 0) {
                    entry.FChanged = true;
                }
            }
            if (entry.FLeftEntry.FSID != entry.FDirEntry.LeftSiblingID) {
                entry.FDirEntry.LeftSiblingID = entry.FLeftEntry.FSID;
                entry.FChanged = true;
            }
            if (entry.FRightEntry.FSID != entry.FDirEntry.RightSiblingID) {
                entry.FDirEntry.RightSiblingID = entry.FRightEntry.FSID;
                entry.FChanged = true;
            }
            if (entry.FChildEntry.FSID != entry.FDirEntry.ChildID) {
                entry.FDirEntry.ChildID = entry.FChildEntry.FSID;
                entry.FChanged = true;
            }
        }
    }

    /**
     * Serialises FHeader into a 512-byte buffer and writes it at FStreamOffset; write errors go
     * through defaultExceptionHandler as for the other raw writes.
     */
    protected final void writeHeader() {
        byte[] buffer = new byte[0];
        try {
            FStream.setPosition(FStreamOffset);

            buffer = new byte[512];

            byte[][] bufferRef = {buffer};
            SBCompoundFileBase.getByteArrayFromCompoundFileHeader(FHeader, bufferRef, 0);
            buffer = bufferRef[0];
            try {
                FStream.write(buffer, 0, (buffer != null ? buffer.length : 0));
            } catch (Exception $ex) {
                if (!SBBaseClasses.defaultExceptionHandler($ex, "")) {
                    throw new EElCompoundFileWriteError(734485, "Failed to write header");
                } else {
                    throw $ex;
                }
            }
        } finally {
            SBUtils.releaseArray(new byte[][] {buffer});
        }
    }

    static {
        // Runs the empty typed-constant initialiser once when the class loads.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getIsReadOnly() {
        return FIsReadOnly;
    }


    public int getMiniSectorCutoffSize() {
        return FMiniSectorCutoffSize;
    }


    public int getMiniSectorSize() {
        return FMiniSectorSize;
    }


    public TElCompoundFileStorageEntry getRootEntry() {
        return FRootEntry;
    }


    public int getSectorSize() {
        return FSectorSize;
    }

}
