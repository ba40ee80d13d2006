package com.fensavio.tssqwhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ff.gamesdk.model.FFAccountModel;
import com.ff.gamesdk.model.HistoryModel;
import com.ff.gamesdk.util.JsonUtils;
import com.ff.gamesdk.util.ObjectMapper;
import com.ff.gamesdk.util.ReaderApk;
import com.ff.gamesdk.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the login screens rest on: channel, strings and JSON binding. */
public class LoginRulesTest extends AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String channelOf(String... entries) throws Exception {
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String e : entries) {
                zip.putNextEntry(new ZipEntry(e));
                zip.closeEntry();
            }
        }
        return ReaderApk.getChannelByUnzip(apk.getPath());
    }

    @Test
    public void apkChannelRules() throws Exception {
        assertEquals("b2", channelOf("AndroidManifest.xml", "META-INF/qtchannel_a_b2", "META-INF/MANIFEST.MF"));
        assertEquals("", channelOf("META-INF/qtchannel"));
        assertEquals("", channelOf("AndroidManifest.xml", "res/x_y.png"));
        assertEquals("", ReaderApk.getChannelByUnzip(tmp.newFile().getPath()));
        assertTrue(ReaderApk.isChannelCharLegal("Ab_09") && ReaderApk.isChannelCharLegal(""));
        assertFalse(ReaderApk.isChannelCharLegal("a-b") || ReaderApk.isChannelCharLegal("渠道") || ReaderApk.isChannelCharLegal(null));
        assertTrue(ReaderApk.isChannelLengthLegal("a") && ReaderApk.isChannelLengthLegal("0123456789abcdef"));
        assertFalse(ReaderApk.isChannelLengthLegal("0123456789abcdefg") || ReaderApk.isChannelLengthLegal("")
                || ReaderApk.isChannelLengthLegal(null));
    }

    @Test
    public void stringRules() {
        assertTrue(StringUtils.isNull(null) && StringUtils.isNull(" \t") && StringUtils.isNull(" null "));
        assertFalse(StringUtils.isNull("NULL1") || StringUtils.isNull("0"));
        assertEquals(42, StringUtils.str2Int(" 42 ", 0));
        assertEquals(-1, StringUtils.str2Int("4x", -1));
        assertEquals(7, StringUtils.str2Int(null, 7));
    }

    @Test
    public void jsonBindingRules() {
        FFAccountModel acc = ObjectMapper.bindModel(
                "{\"account\":\"ff1\",\"userid\":123,\"user_game_info\":[{\"id\":\"5\"}],\"nofield\":\"x\"}", FFAccountModel.class);
        assertEquals("ff1", acc.getAccount());
        assertEquals("123", acc.getUserid());
        assertEquals("[{\"id\":\"5\"}]", acc.getUser_game_info());
        assertNull(ObjectMapper.bindModel("not json", FFAccountModel.class));

        List<HistoryModel> list = ObjectMapper.bindModelList("[{\"account\":\"a\"},5,\"x\",{\"phone\":\"13800138000\"}]", HistoryModel.class);
        assertEquals(2, list.size());
        assertEquals("13800138000", list.get(1).getShowAcount());
        assertEquals(0, ObjectMapper.bindModelList("[]", HistoryModel.class).size());
        assertNull(JsonUtils.bindDataList("{}", HistoryModel.class));

        Map<?, ?> m = ObjectMapper.bindDataToMap("{\"err\":\"E1\",\"code\":\"0\",\"msg\":\"\",\"message\":\"m\",\"data\":\"d\"}");
        assertEquals("E1|m|d", m.get("code") + "|" + m.get("msg") + "|" + m.get("data"));
        m = ObjectMapper.bindDataToMap("{\"err\":\" \",\"code\":\"7\",\"data\":{\"k\":1}}");
        assertEquals("7||{\"k\":1}", m.get("code") + "|" + m.get("msg") + "|" + m.get("data"));
        assertNull(ObjectMapper.bindDataToMap("{\"code\":\"0\",\"msg\":\"ok\"}"));

        assertEquals("1", JsonUtils.getValue("{\"Judge\":\"1\"}", "judge"));
        assertEquals("{\"a\":2}", JsonUtils.getValue("{\"x\":{\"a\":2}}", "X"));
        assertNull(JsonUtils.getValue("{\"x\":1}", "y"));
        assertNull(JsonUtils.getValue("[{\"x\":1}]", "x"));
    }
}
