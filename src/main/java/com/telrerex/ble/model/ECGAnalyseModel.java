/*
 * Adapts the EcgAnalyzeSdk singleton to IECGAnalyseModel. Either init obtains the SDK and
 * registers three SDK callbacks, which relay results to the IBLEAnalyseModelCallBack with this
 * instance as the source. It also copies the bundled neural-network tar from raw resources into
 * external storage before handing its path to the SDK. Most other methods delegate one-to-one to
 * the SDK. Only start, data input and stop tolerate a missing SDK, so an init must run before the
 * rest.
 */
package com.telrerex.ble.model;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.telrerex.R;
import com.telrerex.ble.protocol.IBLEAnalyseModelCallBack;
import com.telrerex.ble.protocol.IECGAnalyseModel;
import com.telrerex.ecgsdklib.EcgAnalyzeSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 心电分析类
 */
public class ECGAnalyseModel implements IECGAnalyseModel {

    /**
     * Set to this by either init and passed as the event source in each relayed callback, so it is
     * null until an init runs.
     */
    private ECGAnalyseModel model;
    private EcgAnalyzeSdk ecgAnalyzeSdk;
    private IBLEAnalyseModelCallBack callBack;
    /**
     * Read once when the class loads, from the primary external storage path.
     */
    public static String SDCARD = Environment.getExternalStorageDirectory().getPath();

    private final Context context;

    public ECGAnalyseModel(Context context) {
        this.context = context;
    }

    /**
     * 心电分析算法初始化
     */
    @Override
    public void ecgAnalyseModelInit() {
        this.model = this;
        // The SDK singleton is fetched once and then reused across repeated inits such as
        // resetAnalyse.
        if (ecgAnalyzeSdk == null)
            ecgAnalyzeSdk = EcgAnalyzeSdk.getInstance();
        ecgAnalyzeSdk.setCallBackCheckRealTimeEcg(callBackInterface);
        ecgAnalyzeSdk.setCallBackTypeDouble(callBackTypeDouble);
        ecgAnalyzeSdk.setCallBackThirdPartFilterInput(callBackThirdPartFilterInput);

        String pbDir = SDCARD + "/ecg/pb";//存放pb文件运行目录
        String pbFilePath = pbDir + "/ai_neuronetwork_ver_1_01_01.tar";//pb文件路径
        File f = new File(pbDir);
        if (!f.exists()) {//判断目录是否存在
            f.mkdirs();//不存在则创建目录
        } else {
            // File.delete removes a directory only when it is empty. An existing directory that
            // still holds files is therefore kept, and mkdirs then does nothing.
            f.delete();//存在则先删除
            f.mkdirs();//再创建
        }

        f = new File(pbFilePath);
        // The old copy is removed so each call writes a fresh file. The stream below opens in
        // append mode, so without this delete the resource would be appended after the previous
        // bytes.
        if (f.exists()){
            f.delete();
        }
        // After the delete this is true unless the delete failed; in that case the old file is
        // kept and passed to the SDK as it is.
        if (!f.exists()) {//判断文件是否存在
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getResources().openRawResource( R.raw.ai_neuronetwork_ver_1_01_01);//获取资源
                out = new FileOutputStream(pbFilePath, true);//打开目标文件
                byte []buf = new byte[8192];//缓冲
                int n;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);//写入目标文件
                }
            }catch (IOException e) {
                e.printStackTrace();
                f.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A failed copy deletes its partial file, so only a whole one is passed to the SDK.
        if (f.exists()){
            ecgAnalyzeSdk.SetAiNeuralNetWorkTarFile(pbFilePath);//神经网络配置文件
            ecgAnalyzeSdk.GetAiNeuralNetWorkVersion();//神经网络版本
        }
    }

    /**
     * 心电分析算法初始化，pbPath为空时使用默认pb文件路径
     */
    @Override
    public void ecgAnalyseModelInit(String pbPath) {
        this.model = this;
        if (ecgAnalyzeSdk == null)
            ecgAnalyzeSdk = EcgAnalyzeSdk.getInstance();
        ecgAnalyzeSdk.setCallBackCheckRealTimeEcg(callBackInterface);
        ecgAnalyzeSdk.setCallBackTypeDouble(callBackTypeDouble);
        ecgAnalyzeSdk.setCallBackThirdPartFilterInput(callBackThirdPartFilterInput);

        String pbDir = SDCARD + "/ecg/pb";//存放pb文件运行目录
        File filePath = new File(pbDir);
        if (!filePath.exists()) {//判断目录是否存在
            filePath.mkdirs();//不存在则创建目录
        }
        // With no path, the default file under /ecg/pb is used, and the assignment also updates
        // pbPath so the log and the SDK call below see the real path. A caller's path is used as
        // given; only /ecg/pb is created, not that path's parent folder.
        if (pbPath == null) {
            filePath = new File(pbPath = pbDir + "/ai_neuronetwork_ver_1_01_01.tar");
        } else
            filePath = new File(pbPath);
        Log.i("checkfragment====", pbPath);
        // Unlike the no-argument init, an existing file here is kept rather than recopied; a
        // missing one is filled from the bundled resource.
        if (!filePath.exists()) {//判断文件是否存在

            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = context.getResources().openRawResource( R.raw.ai_neuronetwork_ver_1_01_01);//获取资源
                out = new FileOutputStream(pbPath, true);//打开目标文件
                byte []buf = new byte[8192];//缓冲
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);//写入目标文件
                }
            }catch (IOException e) {
                e.printStackTrace();
                // A failed copy removes its partial file, so the existence check below then skips
                // the SDK call.
                filePath.delete();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.i("checkfragment","pbfilePath====="+pbPath);
        if (filePath.exists()){
            ecgAnalyzeSdk.SetAiNeuralNetWorkTarFile(pbPath);//神经网络配置文件
            ecgAnalyzeSdk.GetAiNeuralNetWorkVersion();//神经网络版本
        }
    }

    @Override
    public void ecgAnalyzeSdkSetMode(ECGMode mode) {
        // Needs a prior init, because ecgAnalyzeSdk is used here without a null check; the SDK
        // receives mode.getValue().
        ecgAnalyzeSdk.SetMode(mode.getValue());
    }

    @Override
    public void ecgAnalyzeSdkStart(String ECG_ID) {
        if (ecgAnalyzeSdk != null)
            ecgAnalyzeSdk.EcgAnalyzeSdkCheckStart(ECG_ID);
    }

    /**
     * 向心电分析算法输入数据
     */
    @Override
    public void ecgAnalyseModelDataInput(int data) {
        // Before an init this is a no-op, so samples sent then are not analysed.
        if (ecgAnalyzeSdk != null)
            ecgAnalyzeSdk.EcgAnalyzeSdkCheckInput(data);//一般插值前的输出用EcgAnalyzeSdkCheckInput，插值后的输出用EcgAnalyzeSdkCheckSmoothedInput
    }

    @Override
    public void ecgAnalyzeSmoothedInput(int data) {
        ecgAnalyzeSdk.EcgAnalyzeSdkCheckSmoothedInput(data);//一般插值前的输出用EcgAnalyzeSdkCheckInput，插值后的输出用EcgAnalyzeSdkCheckSmoothedInput
    }

    @Override
    public void thirdPartFilterOutput(double output) {
        ecgAnalyzeSdk.ThirdPartFilterOutput(output);
    }

    private EcgAnalyzeSdk.CallBackThirdPartFilterInput callBackThirdPartFilterInput = new EcgAnalyzeSdk.CallBackThirdPartFilterInput() {
        @Override
        public void callBackThirdPartFilterInput(double input) {
            // callBack is used here without a null check, so setIBLEAnalyseModelCallBack must run
            // before the SDK emits filter input.
            callBack.bleAnalyseModelCallBackThirdPartFilterInput(model, input);
        }
    };

    private EcgAnalyzeSdk.CallBackTypeDouble callBackTypeDouble = new EcgAnalyzeSdk.CallBackTypeDouble() {
        @Override
        public void callBackTypeDouble(int type, double value) {
            // The double result is truncated toward zero; for example, 72.9 becomes 72 and -3.7
            // becomes -3.
            callBack.bleAnalyseModelCallBackDataAnalyse(model, type, (int)value);
        }
    };

    /**
     * 心电分析算法实时检测回调
     */
    private EcgAnalyzeSdk.CallBackCheckRealTimeEcg callBackInterface = new EcgAnalyzeSdk.CallBackCheckRealTimeEcg() {
        @Override
        public void callBackCheckRealTimeEcg(int data) {
            if (callBack != null){
                callBack.bleAnalyseModelCallBackData(model, data);
            }
        }
    };


    @Override
    public void setIBLEAnalyseModelCallBack(IBLEAnalyseModelCallBack iBLECallBack) {
        callBack = iBLECallBack;
    }


    @Override
    public void resetAnalyse(int type) {
        // type is ignored; the full no-argument init runs again, which re-registers the callbacks
        // and recopies the network file.
        ecgAnalyseModelInit();
    }



    @Override
    public void ecgAnalyzeSdkStop() {
        if (ecgAnalyzeSdk != null)
            ecgAnalyzeSdk.EcgAnalyzeSdkCheckStop();//结束算法
    }

    /**
     * 生成报告文件
     */
    @Override
    public void ecgAnalyzeSdkCheckMakeReportFile() {
        ecgAnalyzeSdk.EcgAnalyzeSdkCheckMakeReportFile();
    }

    /**
     * 生成报告文件，返回结果
     */
    @Override
    public String ecgAnalyzeSdkCheckMakeReportFileEx() {
        return ecgAnalyzeSdk.EcgAnalyzeSdkCheckMakeReportFileEx();
    }

    /**
     * 获取体征报告
     */
    @Override
    public String ecgSympEngine(String filePath) {
        return ecgAnalyzeSdk.EcgSympEngine(filePath);
    }

    /**
     * 将毫米单位转换为像素单位的x坐标
     */
    @Override
    public int getUnitsFromMillimeterX(int millimeter, String param) {
        return ecgAnalyzeSdk.GetUnitsFromMillimeterX(millimeter, param);
    }

    /**
     * 将毫米单位转换为像素单位的y坐标
     */
    @Override
    public int getUnitsFromMillimeterY(int millimeter, String param) {
        return ecgAnalyzeSdk.GetUnitsFromMillimeterY(millimeter, param);
    }

    /**
     * 测量数据打包
     */
    @Override
    public void ecgAnalyzeSdkPackReportFile(String ECG_ID) {
        ecgAnalyzeSdk.EcgAnalyzeSdkPackReportFile(ECG_ID);
    }

    @Override
    public int GetAiNeuralNetWorkPBVersion() {
        // Returns the fixed value -1 without asking the SDK.
        return -1;
    }

    @Override
    public int GetAiNeuralNetWorkVersion() {
        return ecgAnalyzeSdk.GetAiNeuralNetWorkVersion();
    }

    @Override
    public String GetCurrHeartPrintDeepId(String EcgFilePath) {
        // Stays empty unless AnalyzeHeartPrint returns 0, so callers get an empty id when analysis
        // of the file does not succeed.
        String deepId = "";
        //先设置对应的文件
        ecgAnalyzeSdk.SetHeartPrintEcgFile(EcgFilePath);
        //执行分析
        int calSuccess = ecgAnalyzeSdk.AnalyzeHeartPrint();
        if (calSuccess == 0)
            deepId = ecgAnalyzeSdk.GetCurrHeartPrintDeepId();

        return deepId;
    }

    @Override
    public int GetMatchedHeartPrintDeepIdIndex(String[] deepId, String[] userId, String currDeepId) {
        return ecgAnalyzeSdk.GetMatchedHeartPrintDeepIdIndex(deepId, userId, currDeepId);
    }


    /**
     * 测量数据解压
     */
    @Override
    public void ecgAnalyzeSdkUnPackReportFile(String path) {
        ecgAnalyzeSdk.EcgAnalyzeSdkUnPackReportFile(path);
    }

    @Override
    public int ecgAnalyzeSdkGetEcgDataLength(String ECG_ID) {
        return ecgAnalyzeSdk.EcgAnalyzeSdkGetEcgDataLength(ECG_ID);
    }

    @Override
    public void ecgAnalyzeSdkGetEcgDataFromFile(String ECG_ID, int startTime, int fetchSamples, int[] ecgData, int[] ecgQuality) {
        ecgAnalyzeSdk.EcgAnalyzeSdkGetEcgDataFromFile(ECG_ID, startTime, fetchSamples, ecgData, ecgQuality);
    }
}
