/*
 * Shows a localized message for a numeric server return code. showWithRet resolves the code to a
 * string resource through the switch in getTipsId, loads the text with the Context and shows it
 * through the inherited show. Codes with no case, including zero, negatives and the gaps between
 * the listed ranges, fall back to load_failed_tip.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;

public class GmqTip extends Tip {
    /**
     * A null context fails at the getString call inside getTips.
     */
    public static void showWithRet(Context context, int ret) {
        String text = "";
        text = getTips(context, ret);
        // The empty initial value is overwritten by getTips before show runs.
        show(context, text);
    }
    
    private static String getTips(Context context, int ret) {
        return context.getString(getTipsId(ret));
    }
    
    // 按返回码取提示文案的字符串资源id
    private static int getTipsId(int ret) {
        // Starts at the generic load_failed_tip, so a code without a case, including 0, still
        // yields a valid resource id.
        int id = R.string.load_failed_tip;
        switch (ret) {
            // Each case maps code N to ret_tip_N. Codes 4 to 16 and code 20 have no case and use
            // the default.
            case 1:
                id = R.string.ret_tip_1;
                break;
            case 2:
                id = R.string.ret_tip_2;
                break;
            case 3:
                id = R.string.ret_tip_3;
                break;
            case 17:
                id = R.string.ret_tip_17;
                break;
            case 18:
                id = R.string.ret_tip_18;
                break;
            case 19:
                id = R.string.ret_tip_19;
                break;
            case 21:
                id = R.string.ret_tip_21;
                break;
            case 22:
                id = R.string.ret_tip_22;
                break;
            case 23:
                id = R.string.ret_tip_23;
                break;
            case 24:
                id = R.string.ret_tip_24;
                break;
            case 25:
                id = R.string.ret_tip_25;
                break;
            case 26:
                id = R.string.ret_tip_26;
                break;
            case 27:
                id = R.string.ret_tip_27;
                break;
            case 28:
                id = R.string.ret_tip_28;
                break;
            case 29:
                id = R.string.ret_tip_29;
                break;
            case 30:
                id = R.string.ret_tip_30;
                break;
            case 31:
                id = R.string.ret_tip_31;
                break;
            case 32:
                id = R.string.ret_tip_32;
                break;
            case 33:
                id = R.string.ret_tip_33;
                break;
            case 34:
                id = R.string.ret_tip_34;
                break;
            case 35:
                id = R.string.ret_tip_35;
                break;
            case 36:
                id = R.string.ret_tip_36;
                break;
            case 37:
                id = R.string.ret_tip_37;
                break;
            case 38:
                id = R.string.ret_tip_38;
                break;
            case 39:
                id = R.string.ret_tip_39;
                break;
            case 40:
                id = R.string.ret_tip_40;
                break;
            case 41:
                id = R.string.ret_tip_41;
                break;
            case 42:
                id = R.string.ret_tip_42;
                break;
            case 43:
                id = R.string.ret_tip_43;
                break;
            case 44:
                id = R.string.ret_tip_44;
                break;
            case 45:
                id = R.string.ret_tip_45;
                break;
            case 46:
                id = R.string.ret_tip_46;
                break;
            case 47:
                id = R.string.ret_tip_47;
                break;
            case 48:
                id = R.string.ret_tip_48;
                break;
            case 49:
                id = R.string.ret_tip_49;
                break;
            // Code 50 has no case and falls back to the default.
            case 51:
                id = R.string.ret_tip_51;
                break;
            case 52:
                id = R.string.ret_tip_52;
                break;
            case 53:
                id = R.string.ret_tip_53;
                break;
            case 54:
                id = R.string.ret_tip_54;
                break;
            case 55:
                id = R.string.ret_tip_55;
                break;
            case 56:
                id = R.string.ret_tip_56;
                break;
            case 57:
                id = R.string.ret_tip_57;
                break;
            case 58:
                id = R.string.ret_tip_58;
                break;
            case 59:
                id = R.string.ret_tip_59;
                break;
            case 60:
                id = R.string.ret_tip_60;
                break;
            case 61:
                id = R.string.ret_tip_61;
                break;
            case 62:
                id = R.string.ret_tip_62;
                break;
            case 63:
                id = R.string.ret_tip_63;
                break;
            case 64:
                id = R.string.ret_tip_64;
                break;
            case 65:
                id = R.string.ret_tip_65;
                break;
            case 66:
                id = R.string.ret_tip_66;
                break;
            case 67:
                id = R.string.ret_tip_67;
                break;
            case 68:
                id = R.string.ret_tip_68;
                break;
            case 69:
                id = R.string.ret_tip_69;
                break;
            case 70:
                id = R.string.ret_tip_70;
                break;
            case 71:
                id = R.string.ret_tip_71;
                break;
            case 72:
                id = R.string.ret_tip_72;
                break;
            case 73:
                id = R.string.ret_tip_73;
                break;
            case 74:
                id = R.string.ret_tip_74;
                break;
            case 75:
                id = R.string.ret_tip_75;
                break;
            case 76:
            	id = R.string.ret_tip_76;
            	break;
            case 77:
            	id = R.string.ret_tip_77;
            	break;
            case 78:
            	id = R.string.ret_tip_78;
            	break;
            case 79:
            	id = R.string.ret_tip_79;
            	break;
            case 80:
            	id = R.string.ret_tip_80;
            	break;
            case 81:
            	id = R.string.ret_tip_81;
            	break;
            case 82:
            	id = R.string.ret_tip_82;
            	break;
            case 83:
            	id = R.string.ret_tip_83;
            	break;
            case 84:
            	id = R.string.ret_tip_84;
            	break;
            case 85:
            	id = R.string.ret_tip_85;
            	break;
            case 86:
            	id = R.string.ret_tip_86;
            	break;
            // Codes 87 to 89 are skipped and use the default.
            case 90:
            	id = R.string.ret_tip_90;
            	break;
        	case 91:
        		id = R.string.ret_tip_91;
        		break;
        	case 92:
        		id = R.string.ret_tip_92;
        		break;
        	case 93:
        		id = R.string.ret_tip_93;
        		break;
        	case 94:
        		id = R.string.ret_tip_94;
        		break;
        	case 95:
        		id = R.string.ret_tip_95;
        		break;
        	case 96:
        		id = R.string.ret_tip_96;
        		break;

            // Codes 97 to 102 have no case and resolve to load_failed_tip.
            case 103:
                id = R.string.ret_tip_103;
                break;
            case 104:
                id = R.string.ret_tip_104;
                break;
            case 105:
                id = R.string.ret_tip_105;
                break;
            case 106:
                id = R.string.ret_tip_106;
                break;
            case 107:
                id = R.string.ret_tip_107;
                break;
            case 108:
                id = R.string.ret_tip_108;
                break;
            case 109:
                id = R.string.ret_tip_109;
                break;
            case 110:
                id = R.string.ret_tip_110;
                break;
            case 111:
                id = R.string.ret_tip_111;
                break;
            case 112:
                id = R.string.ret_tip_112;
                break;
            case 113:
                id = R.string.ret_tip_113;
                break;
                
            // Codes 114 to 119 fall through to the default.
            case 120:
                id = R.string.ret_tip_120;
                break;
            case 121:
                id = R.string.ret_tip_121;
                break;
            case 122:
                id = R.string.ret_tip_122;
                break;
            // FileUploader shows its own format text for 123 when the token request fails, rather
            // than reading this entry.
            case 123:
                id = R.string.ret_tip_123;
                break;
            case 124:
                id = R.string.ret_tip_124;
                break;
            case 125:
                id = R.string.ret_tip_125;
                break;
                
            // Codes 130 to 139 are contiguous, while 126 to 129 use the default.
            case 130:
                id = R.string.ret_tip_130;
                break;
            case 131:
                id = R.string.ret_tip_131;
                break;
            case 132:
                id = R.string.ret_tip_132;
                break;
            case 133:
                id = R.string.ret_tip_133;
                break;
            case 134:
                id = R.string.ret_tip_134;
                break;
            case 135:
                id = R.string.ret_tip_135;
                break;
            case 136:
                id = R.string.ret_tip_136;
                break;
            case 137:
                id = R.string.ret_tip_137;
                break;
            case 138:
                id = R.string.ret_tip_138;
                break;
            case 139:
                id = R.string.ret_tip_139;
                break;
                
            // Codes 140 to 149 are all mapped.
            case 140:
                id = R.string.ret_tip_140;
                break;
            case 141:
                id = R.string.ret_tip_141;
                break;
            case 142:
                id = R.string.ret_tip_142;
                break;
            case 143:
                id = R.string.ret_tip_143;
                break;
            case 144:
                id = R.string.ret_tip_144;
                break;
            case 145:
                id = R.string.ret_tip_145;
                break;
            case 146:
                id = R.string.ret_tip_146;
                break;
            case 147:
                id = R.string.ret_tip_147;
                break;
            case 148:
                id = R.string.ret_tip_148;
                break;
            case 149:
                id = R.string.ret_tip_149;
                break;
                
            // Codes 150 to 158 are mapped, and 159 to 169 fall back to the default.
            case 150:
                id = R.string.ret_tip_150;
                break;
            case 151:
                id = R.string.ret_tip_151;
                break;
            case 152:
                id = R.string.ret_tip_152;
                break;
            case 153:
                id = R.string.ret_tip_153;
                break;
            case 154:
                id = R.string.ret_tip_154;
                break;
            case 155:
                id = R.string.ret_tip_155;
                break;
            case 156:
                id = R.string.ret_tip_156;
                break;
            case 157:
                id = R.string.ret_tip_157;
                break;
            case 158:
                id = R.string.ret_tip_158;
                break;
                
            case 170:
                id = R.string.ret_tip_170;
                break;
            case 171:
                id = R.string.ret_tip_171;
                break;
            case 172:
                id = R.string.ret_tip_172;
                break;
            // Code 173 has no case and uses the default.
            case 174:
                id = R.string.ret_tip_174;
                break;
            case 175:
                id = R.string.ret_tip_175;
                break;
            case 176:
                id = R.string.ret_tip_176;
                break;
            case 177:
                id = R.string.ret_tip_177;
                break;
            case 178:
                id = R.string.ret_tip_178;
                break;
            case 179:
                id = R.string.ret_tip_179;
                break;
                
            // Codes 180 to 184 are mapped, and 185 to 187 use the default.
            case 180:
                id = R.string.ret_tip_180;
                break;
            case 181:
                id = R.string.ret_tip_181;
                break;
            case 182:
                id = R.string.ret_tip_182;
                break;
            case 183:
                id = R.string.ret_tip_183;
                break;
            case 184:
                id = R.string.ret_tip_184;
                break;
                
            case 188:
                id = R.string.ret_tip_188;
                break;
            case 189:
                id = R.string.ret_tip_189;
                break;
            case 190:
                id = R.string.ret_tip_190;
                break;
            case 191:
                id = R.string.ret_tip_191;
                break;
            case 192:
                id = R.string.ret_tip_192;
                break;
            case 193:
                id = R.string.ret_tip_193;
                break;
            case 194:
                id = R.string.ret_tip_194;
                break;
            case 195:
                id = R.string.ret_tip_195;
                break;
            case 196:
                id = R.string.ret_tip_196;
                break;
            case 197:
                id = R.string.ret_tip_197;
                break;
            case 198:
                id = R.string.ret_tip_198;
                break;
                
            // Codes 199 to 205 continue without a gap from the 188 block and end the mapped codes.
            case 199:
                id = R.string.ret_tip_199;
                break;
            case 200:
                id = R.string.ret_tip_200;
                break;
            case 201:
                id = R.string.ret_tip_201;
                break;
            case 202:
                id = R.string.ret_tip_202;
                break;
            case 203:
                id = R.string.ret_tip_203;
                break;
            case 204:
                id = R.string.ret_tip_204;
                break;
            case 205:
                id = R.string.ret_tip_205;
                break;
                
            // Codes above 205, and every other unlisted value, keep load_failed_tip.
            default:
                break;
            }
        // The id is an R.string constant, so getTips can pass it straight to getString.
        return id;
        
    }
}
