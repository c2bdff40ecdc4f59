package jp.selvedex.mbg.avh.caravassist.UnitApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

/** The HU's "RET=n,KEY=VALUE,..." answers. */
public class UnitResponseParserTest {

    @Test
    public void eachItemGivesTheTextAfterItsLastEqualsSign() {
        assertEquals(Arrays.asList("0", "1", "ABC", "1"), UnitResponseParser.parse("RET=0,CNT=1,NAME1=ABC,STATUS=1"));
        // Values stay text: the leading zero of "01.900000" is kept.
        assertEquals(Arrays.asList("01.900000"), UnitResponseParser.parse("VER=01.900000"));
        // spaces around an item go; "null" is read as empty; an item without '=' is kept as it is
        assertEquals(Arrays.asList("99", "", "7", "c"), UnitResponseParser.parse(" RET=99 ,NAME=null,7,a=b=c"));
        // Empty and null input both give null, not an empty list.
        assertNull(UnitResponseParser.parse(""));
        assertNull(UnitResponseParser.parse(null));
    }
}
