/*
 * Maps a hash algorithm name typed in any letter case to the exact spelling listed in
 * SignatureCardService.ALL_HASH_ALGORITHMS, or fails with ContextException when none matches.
 */
package jp.co.beltelio.xcp.tools.jscac.command;

import jp.co.beltelio.xcp.smartcardservice.SignatureCardService;
import jp.co.beltelio.xcp.tools.jscac.context.ContextException;

class HashAlgorithm
{
    static String getHashAlgorithm(final String algo) throws ContextException
    {
        /* カード操作用にアルゴリズムのスペルに問題ないかチェック */
        for (int i = 0; i < SignatureCardService.ALL_HASH_ALGORITHMS.length; i++)
        {
            if (SignatureCardService.ALL_HASH_ALGORITHMS[i].equalsIgnoreCase(algo))
            {
                /* 正しいスペルを利用 */
                return SignatureCardService.ALL_HASH_ALGORITHMS[i];
            }
        }

        // A null name also ends here, since equalsIgnoreCase(null) is false.
        throw new ContextException("Unknown hash algorithm :" + algo);
    }
}
